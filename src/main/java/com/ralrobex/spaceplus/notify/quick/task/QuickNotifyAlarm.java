/*
 * resetAlarm cancels any earlier alarm and sets an inexact repeating one that first fires one
 * interval from now. Each firing reaches onReceive, which asks QuickNotifyManager to redraw.
 * Calling resetAlarm again restarts the schedule from that moment.
 */
package com.ralrobex.spaceplus.notify.quick.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;

/**
 * Hourly refresh of the quick bar, so its time-based points (two hours since the last boost or
 * clean) come and go while the screen stays on. The alarm broadcasts to this receiver, which
 * redraws the bar without touching the alarm.
 */
public class QuickNotifyAlarm extends BroadcastReceiver {

    /**
     * The same interval also limits how often QuickNotifyHelper asks for the junk size.
     */
    public static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

    public static void resetAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same explicit intent give an equal PendingIntent on every call,
        // so cancel removes the earlier alarm and none pile up.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(context, QuickNotifyAlarm.class), flags);
        alarmManager.cancel(operation);
        // RTC does not wake the device: an alarm due while it sleeps waits for the next wake.
        // Being inexact, the system may also shift it to batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL,
                INTERVAL, operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        QuickNotifyManager.getInstance().update(context, false);
    }
}
