/*
 * IntentService that handles a single action by scheduling a one-off delayed task. That task
 * builds a Bundle, reads a junkSize value from it and logs it under a fixed tag. start() is the
 * entry point: it sends an Intent carrying the action to this service.
 */
package com.obdarel.filemanager.controller;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdarel.filemanager.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class DataProviderService extends IntentService {

    public static final String TAG = DataProviderService.class.getSimpleName();

    public DataProviderService() {
        super("DataProviderService");
    }

    /**
     * Sets the action on an explicit Intent; onHandleIntent acts only on "request_app_config".
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, DataProviderService.class);
        intent.setAction(action);
        context.startService(intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            // Any other action, or a null intent, is ignored.
            if("request_app_config".equals(intent.getAction())){
                // Runs once, 60,000 ms (1*60*1000) later, on a new Timer thread, so onHandleIntent
                // returns without waiting for it. The task ends the thread when it has run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("junkSizeType",1);
                            long junkSize = bundle.getLong("junkSize");
                            if (junkSize == 0) {
                                Logger.log("filemanagertest_adsdk", "junkSize == 0" + ",junkSize :" + junkSize);
                            }
                            Logger.log("filemanagertest_adsdk", "junkSize :" + junkSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        timer.cancel();
                    }
                }, 1*60*1000);
            }
        }
    }
}
