/*
 * Sticky background service that serves a notification remote interface to binders, runs
 * notification monitoring and one-off checks from start commands, and holds screen, camera and
 * clean-screen receivers while it lives. onStartCommand sends the two known actions to
 * handleAction; every other intent goes to handleIntent, which reads service_check_type, and this
 * includes the action-less intents built by launchService. onCreate registers the receivers.
 * onDestroy unregisters them, then schedules a restart half a second later.
 */
package com.obdarel.filemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralrobex.notify.bind.NotifyBindHelper;
import com.ralrobex.notify.data.NotifyDataManager;
import com.ralrobex.notify.data.ScreenLockNotifyManager;
import com.ralrobex.notify.data.model.NotifyEntity;
import com.ralrobex.notify.monitor.NotifyDataSync;
import com.ralrobex.notify.monitor.NotifyMonitor;
import com.ralrobex.notify.service.INotifyRemoteService;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.base.utils.StartupHelper;
import com.ralrobex.spaceplus.boost.check.BoostCheckHandler;
import com.ralrobex.spaceplus.boost.receiver.ScreenBroadcastReceiver;
import com.ralrobex.spaceplus.boost.screen.ScreenStateCallback;
import com.ralrobex.spaceplus.junk.view.uninstall.UninstallResidualHelper;
import com.obdarel.filemanager.receiver.CleanScreenReceiver;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mig.commonframework.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SecularService extends Service {
    /**
     * Receivers are kept in fields so unregisterReceivers can remove them; each field is nulled
     * once removed, so a repeat call skips it.
     */
    private BroadcastReceiver pictureReceiver;
    private BroadcastReceiver screenReceiver;

    private CleanScreenReceiver cleanScreenReceiver;

    /**
     * The same binder is handed to every client. Its methods run on binder threads and forward to
     * the notify singletons, passing this service as the Context where one is needed.
     */
    private final INotifyRemoteService.Stub notifyBinder = new INotifyRemoteService.Stub() {

        @Override
        public void onServiceConnected() throws RemoteException {
            if (DebugConfig.isDebug()) {
                NLog.d("SecularService", "onServiceConnected");
            }
        }

        @Override
        public boolean isSwitchOn() throws RemoteException {
            return NotifyDataManager.getInstance().isSwitchOn(SecularService.this);
        }

        @Override
        public void postNotifyEntity(NotifyEntity notifyEntity) throws RemoteException {
            NotifyDataManager.getInstance().postNotifyEntity(notifyEntity);
        }

        @Override
        public boolean isIntercept(String packageName) throws RemoteException {
            return NotifyDataManager.getInstance().isIntercept(packageName);
        }

        @Override
        public void onBind() throws RemoteException {
            NotifyBindHelper.onBind(getApplicationContext());
        }

        @Override
        public void postNotifyScreenLockEntity(NotifyEntity notifyEntity) throws RemoteException {
            ScreenLockNotifyManager.getInstance().postEntity(notifyEntity);
        }
    };

    /**
     * START_STICKY is returned even when handling throws, because the catch below swallows every
     * exception; the system may then recreate the service and call this with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = null;

            // A null intent becomes an empty action, so it takes the handleIntent branch, which
            // returns at once for null.
            if (intent == null) {
                action = "";
            } else {
                action = intent.getAction();
            }

            if ("clear_notification".equals(action) || "action_start_monitor_service".equals(action)) {
                handleAction(action);

            } else {
                handleIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Service.START_STICKY;
    }

    /**
     * Only check type 6 is acted on here: it scans for files left behind by the packages in the
     * "pkgnames" list extra, and does nothing when that list is missing. Every type, 6 included,
     * still goes on to BoostCheckHandler in handleIntent.
     */
    private void handleCheckType(int checkType, Intent intent) {
        switch (checkType) {

            case 6:
                ArrayList<String> pkgs = intent.getStringArrayListExtra("pkgnames");
                if (pkgs != null) {
                    UninstallResidualHelper helper = new UninstallResidualHelper();
                    helper.scanUninstallRemainFile(pkgs);
                }
                break;
        }
    }

    private void handleAction(String action) throws Exception {
        // On API 18 and below, neither action does anything.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if ("clear_notification".equals(action)) {
                NotifyMonitor.refreshNotification(SecularService.this);
            } else if ("action_start_monitor_service".equals(
                    action
            )) {
                // Sync and then refresh are handed to TaskExecutor as one Runnable, in that order;
                // startMonitor below is called right after the hand-off, without waiting for the
                // Runnable.
                TaskExecutor
                        .execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        NotifyDataSync.sync();
                                        NotifyMonitor.refreshNotification(
                                                SecularService.this
                                        );
                                        if (DebugConfig.isDebug()) {
                                            NLog.d(
                                                    "SecularService",
                                                    "data sync success"
                                            );
                                        }
                                    }
                                }
                        );
                // A SecurityException here is caught so a refused monitor start does not abort the
                // start command; it is printed only in debug builds.
                try {
                    NotifyMonitor.startMonitor(
                            this
                    );
                } catch (SecurityException e) {

                    if (DebugConfig.isDebug()) {
                        NLog.printStackTrace(
                                e
                        );
                    }
                }
            }
        }
    }

    /**
     * Returns early when there are no extras, and a missing service_check_type reads as 0. For
     * example, launchService(6) gives checkType 6, so the residual scan runs, BoostCheckHandler
     * receives 6, and then the strategy manager is updated. The update runs for every intent that
     * carries extras.
     */
    private void handleIntent(Intent intent) throws Exception {
        if (intent == null) {
            return;
        }

        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }

        int checkType = b.getInt("service_check_type", 0);

        handleCheckType(checkType, intent);

        BoostCheckHandler.handle(
                checkType,
                intent
        );

        com.ralrobex.spaceplus.base.strategy.StrategyManager.getInstance().update("1");
    }

    /**
     * Every bind gets the same notifyBinder, whatever the intent's action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        return notifyBinder;
    }

    /**
     * Receivers are removed before the restart is scheduled; the recreated instance registers new
     * ones in its onCreate.
     */
    @Override
    public void onDestroy() {
        unregisterReceivers();
        restartService();
        super.onDestroy();
    }

    /**
     * 重启服务
     */
    private void restartService() {
        // A one-shot Timer fires after 500 ms on its own thread and starts the service through the
        // application instance, because this instance is being torn down. Start failures are
        // ignored.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SecularService.this, SecularService.class);
                try {
                    SpaceApplication.getInstance().startService(intent);
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    /**
     * StartupHelper.init runs on every creation, including restarts from restartService, and
     * before the receivers are registered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("SecularService", "onCreate: ");
        StartupHelper.init();

        registerReceivers();
    }

    private void registerReceivers() {
        // Only the new-picture action is in this receiver's filter, so in practice it just logs
        // those broadcasts in debug builds.
        pictureReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)
                        || Intent.ACTION_POWER_CONNECTED.equals(action)
                        || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {

                } else if ("android.hardware.action.NEW_PICTURE".equals(action)
                        || "com.android.sk_camera.NEW_PICTURE".equals(action)) {
                    if (DebugConfig.isDebug()) {
                        NLog.i("SecularService", "ACTION_NEW_PICTURE");
                    }
                }
            }
        };

        IntentFilter ifilter = new IntentFilter();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ifilter.addAction("android.hardware.action.NEW_PICTURE");
            } else {
                ifilter.addAction("com.android.sk_camera.NEW_PICTURE");
            }
            ifilter.addDataType("image/*");
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerReceiver(pictureReceiver, ifilter);
        // The returned receiver is stored so unregisterReceivers can pass it to
        // unregisterReceiver.
        screenReceiver = ScreenBroadcastReceiver.register(this, new ScreenStateCallback());
        registerCleanScreenReceiver();
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so this
     * registration has to be done in code.
     */
    private void registerCleanScreenReceiver() {
        cleanScreenReceiver = new CleanScreenReceiver();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_SCREEN_ON);
        ifilter.addAction(Intent.ACTION_SCREEN_OFF);
        ifilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(cleanScreenReceiver, ifilter);
    }

    /**
     * Each receiver is removed and its field nulled in turn inside one try. An exception ends the
     * sequence and is printed only in debug builds.
     */
    private void unregisterReceivers() {
        try {
            if (pictureReceiver != null) {
                unregisterReceiver(pictureReceiver);
                pictureReceiver = null;
            }

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
            if (cleanScreenReceiver != null) {
                unregisterReceiver(cleanScreenReceiver);
                cleanScreenReceiver = null;
            }
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
    }


    /**
     * Static entry point that starts the service with an explicit intent carrying checkType and no
     * action, so onStartCommand routes it to handleIntent. A failed start is printed only in debug
     * builds.
     */
    public static void launchService(int checkType) {
        Log.e("SecularService", "launch: dev123");
        Intent intent = new Intent();
        intent.putExtra("service_check_type", checkType);

        Context context = SpaceApplication.getContext();

        try {
            intent.setClass(context, SecularService.class);
            context.startService(intent);
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
    }
}
