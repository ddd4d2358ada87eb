/*
 * Posts and refreshes a persistent two-row quick-action notification built from the loaded
 * QuickNotifyItem list. update() gates on the enabled flag, optionally resets the alarm, and calls
 * updateNotifications, which splits the list into a first row (notification id 30) and an optional
 * second row (id 31) under one shared tag. buildNotification inflates a layout and hands it to
 * fillRows, which fills each row slot and, on the first row only, recomputes the red-point badges
 * from the check* predicates. The singleton's items, listener and row flags are shared state,
 * guarded by synchronizing the public start/update/reload/cancel methods.
 */
package com.ralrobex.spaceplus.notify.quick.bar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.utils.DataReport.QuickNotifyReport;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.base.utils.TimeRangeUtil;
import com.ralrobex.spaceplus.base.view.antivirus.AntivirusInfo;
import com.ralrobex.spaceplus.notify.quick.item.model.QuickNotifyItem;
import com.ralrobex.spaceplus.notify.quick.task.QuickNotifyAlarm;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.analytics.EventTracker;
import com.space.quicknotify.R;
import com.ralsadex.framework.log.NLog;

import java.util.List;

public class QuickNotifyManager {
    public static final String TAG = QuickNotifyManager.class.getSimpleName();
    private static volatile QuickNotifyManager instance = null;
    /**
     * Slots per notification row, chosen in the constructor from the same boost switch that picks
     * the layout in buildNotification: 6 with boost shown, 5 without.
     */
    public static int rowLimit = 6;

    private NotificationManager notificationManager;
    private List<QuickNotifyItem> items;
    private QuickNotifyItem.QuickNotifyItemListener itemListener;

    /**
     * Whether the last enabled update posted; update() only cancels on disable when this is true.
     */
    private boolean notificationShown = false;
    /**
     * Set once the list first exceeds rowLimit so both rows are cancelled a single time before the
     * two-row layout is posted; cleared when the list drops back to exactly rowLimit.
     */
    private boolean firstRowCleared = false;
    /**
     * In-memory switch read by update(); seeded from the stored enable state, where only a stored
     * 1 counts as enabled.
     */
    private boolean enabled = false;

    /**
     * Runs once from getInstance; it fixes rowLimit, grabs the system NotificationManager and
     * loads the items before any update can run.
     */
    private QuickNotifyManager() {
        if (FeatureSwitch.isSwitchOn("filemananger_isshow_boost")) {
            rowLimit = 6;
        } else {
            rowLimit = 5;
        }

        SpaceApplication application = SpaceApplication.getInstance();
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        items = QuickNotifyData.loadItems();
        enabled = QuickNotifyPrefs.getInstance().getEnableState() == 1;
    }

    public static QuickNotifyManager getInstance() {
        if (instance == null) {
            synchronized (QuickNotifyManager.class) {
                if (instance == null) {
                    instance = new QuickNotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets only the in-memory flag; the stored preference is separate and is written through
     * QuickNotifyPrefs.
     */
    public void enable(Context context) {
        enabled = true;
        start(context);
    }

    public void disable() {
        enabled = false;
        cancelAll();
    }

    /**
     * Returns false for a null or empty list after cancelling both rows, and true when no
     * exception escapes the posting path. A non-empty list shorter than rowLimit posts nothing yet
     * still returns true.
     */
    private boolean updateNotifications(Context context) {
        boolean isShown = false;
        getItems();
        attachListeners();

        try {
            if (items == null || items.size() == 0) {
                cancelAll();
                return false;
            } else if (items.size() > rowLimit) {
                // Cancelling everything on the switch from one row to two runs only once per
                // switch because of this flag.
                if (!firstRowCleared) {
                    cancelAll();
                    firstRowCleared = true;
                }
                // The second row is posted before the first row on each refresh.
                showSecondRow(context);
                showFirstRow(context);
            } else if (items.size() == rowLimit) {
                showFirstRow(context);
                cancelSecondRow();
                firstRowCleared = false;
            }
            isShown = true;
        } catch (Exception e) {
            isShown = false;
        } catch (Throwable e) {
            isShown = false;
        }
        return isShown;
    }

    /**
     * Precondition is items.size() >= rowLimit, which both caller branches guarantee; refresh is
     * true here, so only this row recomputes the badge points.
     */
    private void showFirstRow(Context context) {
        Notification notification = buildNotification(context, items.subList(0, rowLimit), true);
        try {
            notification.when = 9223372036854775718L;
            notificationManager.notify("permanent_notification_tag", 30, notification);
            if (DebugConfig.isDebug()) {
                NLog.d(TAG, "showFirstRowNotification");
            }
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        } catch (Throwable e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * Example with rowLimit 6: 9 items give the sublist 6..9 (three items); 14 items give 6..12,
     * so items past twice rowLimit are not shown.
     */
    private void showSecondRow(Context context) {
        // Takes at most rowLimit items past the first row.
        int endIndex = items.size() > rowLimit * 2 ? rowLimit * 2 : items.size();
        List<QuickNotifyItem> showItems = items.subList(rowLimit, endIndex);

        Notification notification = buildNotification(context, showItems, false);
        notification.when = 9223372036854775707L;
        // The second row swaps in a transparent small icon, while the first row keeps the
        // builder's small icon.
        notification.icon = R.drawable.qnb_small_icon_transparent;

        try {
            notificationManager.notify("permanent_notification_tag", 31,
                    notification);
            if (DebugConfig.isDebug()) {
                NLog.d(TAG, "showSecondRowNotification");
            }
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        } catch (Throwable e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }

    }

    /**
     * Same as update with the alarm reset, so every start, enable and reload reschedules
     * QuickNotifyAlarm.
     */
    public synchronized void start(Context context) {
        update(context, true);
    }

    /**
     * When enabled, posts the rows and records whether they showed; when disabled, cancels only if
     * something was shown, then reports the disabled state either way.
     */
    public synchronized void update(Context context, boolean resetAlarm) {
        if (enabled) {
            try {
                if (DebugConfig.isDebug()) {
                    NLog.d(TAG, "startNotification ");
                }
                if (resetAlarm) {
                    if (DebugConfig.isDebug()) {
                        NLog.d(TAG, "resetAlarm 打开设置开关调用");
                    }
                    QuickNotifyAlarm.resetAlarm(context.getApplicationContext());
                }
                // The application context is passed on so the RemoteViews and pending intents do
                // not hold a shorter-lived context.
                notificationShown = updateNotifications(context
                        .getApplicationContext());
                QuickNotifyReport.reportEnabled();
            } catch (Exception e) {
                if (DebugConfig.isDebug()) {
                    NLog.printStackTrace(e);
                }
            } catch (Throwable e) {
                if (DebugConfig.isDebug()) {
                    NLog.printStackTrace(e);
                }
            }
        } else {
            if (notificationShown) {
                notificationShown = false;
                if (DebugConfig.isDebug()) {
                    NLog.d(TAG, "canceAlllNotification 3");
                }
                cancelAll();
            }
            QuickNotifyReport.reportDisabled();
        }
    }

    /**
     * Replaces the cached list with a fresh load and reposts through start, which also resets the
     * alarm.
     */
    public synchronized void reload() {
        items = QuickNotifyData.loadItems();
        start(SpaceApplication.getContext());
    }

    /**
     * Removes both rows under the shared tag and then drops the item listeners; a null
     * NotificationManager makes this a no-op.
     */
    public synchronized void cancelAll() {
        if (notificationManager != null) {
            try {
                if (DebugConfig.isDebug()) {
                    NLog.e(TAG, "canceAlllNotification");
                }
                notificationManager.cancel("permanent_notification_tag", 31);
                notificationManager.cancel("permanent_notification_tag", 30);
                detachListeners();
            } catch (Exception e) {
                if (DebugConfig.isDebug()) {
                    NLog.printStackTrace(e);
                }
            }

        }
    }

    /**
     * Removes only the overflow row (id 31), leaving the first row in place.
     */
    public synchronized void cancelSecondRow() {
        if (notificationManager != null) {
            try {
                if (DebugConfig.isDebug()) {
                    NLog.e(TAG, "cancelSecondRowNotification");
                }
                notificationManager.cancel("permanent_notification_tag", 31);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the shared skeleton for either row: the layout, an empty-intent PendingIntent used
     * for both tap and delete, and sticky flags. It then fills the same RemoteViews object that
     * was passed to the builder.
     */
    private Notification buildNotification(Context context,
                                           List<QuickNotifyItem> rows, boolean refresh) {
        Notification notification = null;
        boolean isShowBoost = FeatureSwitch.isSwitchOn("filemananger_isshow_boost");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a channel is required; it is created on every build with maximum
            // importance.
            NotificationChannel notificationChannel = new NotificationChannel("filemanager_channel_02", "quick_notify_bar", NotificationManager.IMPORTANCE_MAX);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder mBuilder = new Notification.Builder(context, "filemanager_channel_02");
            Intent intent = new Intent();
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            RemoteViews remoteViews = null;
            if (isShowBoost) {
                remoteViews = new RemoteViews(
                        context.getPackageName(), R.layout.qnb_view_white_layout2);
            } else {
                remoteViews = new RemoteViews(
                        context.getPackageName(), R.layout.qnb_view_white_layout3);
            }
            mBuilder.setContent(remoteViews).setSmallIcon(R.drawable.main_notify_small_icon);
            mBuilder.setContentIntent(pi);
            mBuilder.setDeleteIntent(pi);
            notification = mBuilder.build();
            // Replaces the builder's flags outright so the notification stays ongoing, cannot be
            // cleared and only alerts once.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
            fillRows(context, remoteViews, rows, refresh);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            Intent intent = new Intent();
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            //获取快捷通知栏的View, 以调用自定义的layout
            RemoteViews remoteViews = null;
            if (isShowBoost) {
                remoteViews = new RemoteViews(
                        context.getPackageName(), R.layout.qnb_view_white_layout2);
            } else {
                remoteViews = new RemoteViews(
                        context.getPackageName(), R.layout.qnb_view_white_layout3);
            }
            builder.setContent(remoteViews).setSmallIcon(R.drawable.main_notify_small_icon);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setContentIntent(pi);
            builder.setDeleteIntent(pi);
            notification = builder.build();
            // Pre-O path: the same ongoing and no-clear flags without only-alert-once, and
            // importance comes from PRIORITY_MAX instead of a channel.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            fillRows(context, remoteViews, rows, refresh);
        }
        return notification;
    }


    private boolean checkBoost() {
        long time = System.currentTimeMillis();
        int boostValue = QuickNotifyHelper.getBoostValue();
        long lastTime = QuickNotifyHelper.getLastBoostTime();
        Log.d(TAG, "morgan123 checkBoost: " + boostValue + " --time : " + (time - lastTime));
        // at least two hours since the last boost
        if (boostValue >= 70 && (time - lastTime) >= 7200000L) {
            //检查上次时间
            String boostTime = QuickNotifyData.getBoostClickRecord();
            // The click record is "time,count"; an empty record or one without a comma means there
            // is no prior click, so the point shows.
            try {
                if (TextUtils.isEmpty(boostTime) || !boostTime.contains(",")) {
                    return true;
                }
                String[] times = boostTime.split(",");
                long beforeTime = Long.valueOf(times[0]);
                int clickNum = Integer.parseInt(times[1]);
                long rangeStart = TimeRangeUtil.getStartTime();
                long rangeEnd = TimeRangeUtil.getEndTime();
                // Example with range [500,2000]: record "1000,1" shows (one click so far in
                // range), "1000,2" does not, and "3000,5" shows because it lies outside the range.
                // A time exactly equal to either bound matches no clause, so it falls through to
                // false.
                if (beforeTime < rangeStart || beforeTime > rangeEnd
                        || beforeTime > rangeStart && beforeTime < rangeEnd && clickNum < 2) {
                    return true;
                }
            } catch (Exception e) {
                // A malformed record (non-numeric part) is logged and the method ends with false,
                // hiding the point.
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean checkJunkClean() {
        // junk of at least 300 MB, two hours since the last click, or an uninstalled app
        long time = System.currentTimeMillis();
        long junkSize = QuickNotifyHelper.getJunkSize();
        // Default -1 makes time - lastTime about the current epoch in ms, so a never-clicked junk
        // item always passes the two-hour test.
        long lastTime = FeatureSwitch.loadLong("filemanager_junkfiles_clicktime", -1L);
        Boolean appUninstalled = FeatureSwitch.loadBoolean("filemanager_app_uninstalled", false);
        Log.d(TAG, "morgan123 checkJunkClean: " + junkSize + " ---time : " + (time - lastTime) + "--- Uninstallapp : " + appUninstalled);
        return (junkSize >= 314572800L || time - lastTime >= 7200000L || appUninstalled);

    }

    /**
     * Shows the point when threats are counted, when the hour-based interval has passed since the
     * last click, or when the installed flag is set; a missing click time (-1) always satisfies
     * the interval.
     */
    private boolean checkAntivirus() {
        long time = System.currentTimeMillis();
        int antivirusNum = AntivirusInfo.getAntivirusNum();
        long lastTime = FeatureSwitch.getLong("filemanager_antivirus_clicktime", -1L);
        // the red point interval is stored in hours
        long redPointInterval = 3600000L * FeatureSwitch.getInt(SpaceApplication.getInstance(), "filemanager_antivirus_redpoint_time", 48);
        Boolean isInstall = FeatureSwitch.getBoolean("filemanager_antivirus_installed", false);
        Log.d(TAG, "checkAntivirus: antivirusNum  : " + antivirusNum + "---time :" + (time - lastTime) + "---lastCleanTime :" + lastTime + "---installapp : " + isInstall);

        // With the default 48 hours the interval is 3600000 × 48 = 172800000 ms.
        return (antivirusNum > 0 || time - lastTime >= redPointInterval || isInstall);

    }

    /**
     * True only while all five first-use flags are still true; a missing flag defaults to true, so
     * flipping any one stored flag to false hides the settings point.
     */
    private boolean checkSettings() {
        return (Boolean) FeatureSwitch.getValue("notify_tool_bar", "notify_flashlight_is_first", true, FeatureSwitch.TYPE_BOOLEAN)
                && (Boolean) FeatureSwitch.getValue("notify_tool_bar", "notify_bluetooth_is_first", true, FeatureSwitch.TYPE_BOOLEAN)
                && (Boolean) FeatureSwitch.getValue("notify_tool_bar", "notify_gprsdata_is_first", true, FeatureSwitch.TYPE_BOOLEAN)
                && (Boolean) FeatureSwitch.getValue("notify_tool_bar", "notify_screenshot_is_first", true, FeatureSwitch.TYPE_BOOLEAN)
                && (Boolean) FeatureSwitch.getValue("notify_tool_bar", "hot_point_is_click", true, FeatureSwitch.TYPE_BOOLEAN)
                ;
    }

    /**
     * Same rule as checkBoost with a lower threshold (50) and its own click record; boost values
     * under 50, or under two hours since the last run, hide the point.
     */
    private boolean checkBoostAgain() {
        long time = System.currentTimeMillis();
        long boostValue = QuickNotifyHelper.getBoostAgainValue();
        long lastTime = QuickNotifyHelper.getLastBoostAgainTime();
        if (boostValue >= 50L && (time - lastTime) >= 7200000L) {
            //检查上次时间
            String boostTime = QuickNotifyData.getBoostAgainClickRecord();
            try {
                if (TextUtils.isEmpty(boostTime) || !boostTime.contains(",")) {
                    return true;
                }
                String[] times = boostTime.split(",");
                long beforeTime = Long.valueOf(times[0]);
                int clickNum = Integer.parseInt(times[1]);
                long rangeStart = TimeRangeUtil.getStartTime();
                long rangeEnd = TimeRangeUtil.getEndTime();
                if (beforeTime < rangeStart || beforeTime > rangeEnd
                        || beforeTime > rangeStart && beforeTime < rangeEnd && clickNum < 2) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fills the slots from 0 up; items beyond slot 5 get null ids from getRowIds and are skipped.
     * When update is true, each item's showPoint is recomputed and its badge view toggled; the
     * badge view is chosen by item type, not by slot.
     */
    private void fillRows(Context context, RemoteViews remote,
                          List<QuickNotifyItem> items, boolean update) {
        int row = 0;
        for (row = 0; row < items.size(); row++) {
            int[] ids = getRowIds(row);
            if (ids != null) {
                QuickNotifyItem item = items.get(row);
                // Only the first row passes update true, so badges on the second row keep whatever
                // showPoint the items already had.
                if (update) {
                    switch (item.getType()) {
                        case QuickNotifyItem.TYPE_BOOST:
                            item.showPoint = checkBoost();
                            Log.e(TAG, "setRowRemoteViewsIconAndText: TYPE_BOOST " + item.showPoint);
                            remote.setViewVisibility(R.id.notify_boost_icon, item.showPoint ? View.VISIBLE : View.GONE);

                            // The analytics event fires only on a false-to-true change: the stored
                            // flag holds the previous result and is overwritten right after. Two
                            // refreshes in a row that are both true log once.
                            if (item.showPoint && !FeatureSwitch.getBoolean(SpaceApplication.getInstance(), "filemanager_qnb_boost_greenpoint", false)) {
                                EventTracker.getInstance().logEventNamed("12", null);
                            }
                            FeatureSwitch.putBoolean(SpaceApplication.getInstance(), "filemanager_qnb_boost_greenpoint", item.showPoint);
                            break;
                        // Uses the same badge view as TYPE_BOOST, so whichever of the two fills
                        // last decides its visibility.
                        case 102:
                            item.showPoint = checkBoostAgain();
                            remote.setViewVisibility(R.id.notify_boost_icon, item.showPoint ? View.VISIBLE : View.GONE);
                            break;
                        case 105: // settings
                            item.showPoint = checkSettings();
                            remote.setViewVisibility(R.id.notify_setting_icon, item.showPoint ? View.VISIBLE : View.GONE);
                            break;
                        case 124: // antivirus
                            item.showPoint = checkAntivirus();
                            remote.setViewVisibility(R.id.notify_antivirus_icon, item.showPoint ? View.VISIBLE : View.GONE);
                            if (item.showPoint && !FeatureSwitch.getBoolean(SpaceApplication.getInstance(), "filemanager_qnb_antivirus_greenpoint", false)) {
                                EventTracker.getInstance().logEventNamed("13", null);
                            }
                            FeatureSwitch.putBoolean(SpaceApplication.getInstance(), "filemanager_qnb_antivirus_greenpoint", item.showPoint);
                            break;
                        case QuickNotifyItem.TYPE_JUNK:
                            item.showPoint = checkJunkClean();
                            Log.e(TAG, "setRowRemoteViewsIconAndText:  TYPE_JUNK " + item.showPoint);
                            remote.setViewVisibility(R.id.notify_item_icon, item.showPoint ? View.VISIBLE : View.GONE);
                            if (item.showPoint && !FeatureSwitch.getBoolean(SpaceApplication.getInstance(), "filemanager_qnb_junk_greenpoint", false)) {
                                EventTracker.getInstance().logEventNamed("11", null);
                            }
                            FeatureSwitch.putBoolean(SpaceApplication.getInstance(), "filemanager_qnb_junk_greenpoint", item.showPoint);
                            break;
                        default:
                            item.showPoint = false;
                    }
                }
                // Slot 0 has only a layout and an icon, so it never shows a title.
                if (ids.length > 2) {
                    remote.setTextViewText(ids[2], item.getTitle());
                    remote.setViewVisibility(ids[2], View.VISIBLE);
                }
                // ids[0] is the tappable layout and ids[1] the icon; the click intent is built per
                // item.
                remote.setImageViewBitmap(ids[1], item.getIcon());
                remote.setViewVisibility(ids[1], View.VISIBLE);
                remote.setOnClickPendingIntent(ids[0],
                        QuickNotifyHelper.getClickIntent(context, item));

            }
        }
        // hide the unused rows
        for (row = rowLimit - 1; row >= items.size(); row--) {
            // Walks back from the last slot to the first unused slot; a row of 4 items with
            // rowLimit 6 hides slots 5 and 4, including the badge in ids[3] where a slot has one.
            int[] ids = getRowIds(row);
            if (ids != null) {
                if (ids.length > 3)
                    remote.setViewVisibility(ids[3], View.INVISIBLE);
                remote.setViewVisibility(ids[1], View.INVISIBLE);
                if (ids.length > 2)
                    remote.setViewVisibility(ids[2], View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a slot to its view ids in the order layout, icon, optional text, optional badge; slots
     * 3 and 4 have no badge, slot 0 has no text, and any slot outside 0..5 returns null.
     */
    private int[] getRowIds(int row) {
        int[] ids = null;
        switch (row) {
            case 0:
                ids = new int[]{R.id.layout_junk, R.id.notif_icon1};
                break;
            case 1:
                ids = new int[]{R.id.layout_boost, R.id.notif_icon2,
                        R.id.notif_text2, R.id.notify_item_icon};
                break;
            case 2:
                ids = new int[]{R.id.layout_cpu, R.id.notif_icon3,
                        R.id.notif_text3, R.id.notify_boost_icon};
                break;
            case 3:
                ids = new int[]{R.id.layout_antivirus, R.id.notif_icon4,
                        R.id.notif_text4};
                break;
            case 4:
                ids = new int[]{R.id.layout_data, R.id.notif_icon5,
                        R.id.notif_text5};
                break;
            case 5:
                ids = new int[]{R.id.layout_setting, R.id.notif_icon6,
                        R.id.notif_text6, R.id.notify_setting_icon};
                break;
        }
        return ids;
    }

    /**
     * Creates the listener on first use and adds it to every current item on each update.
     */
    private void attachListeners() {
        if (itemListener == null) {
            itemListener = new QuickNotifyItem.QuickNotifyItemListener() {
            };
        }
        if (items != null) {
            try {
                for (QuickNotifyItem item : items) {
                    item.addListener(itemListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the listener only from the items currently held, then clears it so the next
     * attachListeners creates a new one.
     */
    private void detachListeners() {
        if (itemListener != null) {
            if (items != null) {
                for (QuickNotifyItem item : items) {
                    item.removeListener(itemListener);
                }
            }
            itemListener = null;
        }
    }

    /**
     * Loads lazily only when the list is null; an empty list is kept as is.
     */
    public List<QuickNotifyItem> getItems() {
        if (items == null) {
            items = QuickNotifyData.loadItems();
        }
        return items;
    }

}
