/*
 * Starts JunkActivity, either plainly or with a page-event report. When FrameworkConfig is
 * enabled, an empty page entry, an empty function entry on the reporting path, or an empty back
 * key blocks the launch and logs the reason. startJunkPage takes the reporting path only when a
 * function entry is given, and its two-argument form skips all checks. A failed launch is caught,
 * printed only in debug builds, and returned as false.
 */
package com.obdarel.filemanager.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralrobex.spaceplus.base.utils.DataReport.PageEventReporter;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.util.Logger;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mig.commonframework.config.FrameworkConfig;

public class JunkLauncher {
    
    public static void startJunkPage(Context context, String entry, String fun, String backkey) {
        if(TextUtils.isEmpty(fun)) {
            startPage(context, JunkActivity.class, entry, backkey);
        } else {
            startPageWithReport(context, JunkActivity.class, entry, fun, backkey);
        }
    }

    /**
     * Starts the activity with no flags, checks or report, and ignores the boolean result.
     */
    public static void startJunkPage(Context context, String entry) {
        startActivitySimple(context, JunkActivity.class, entry);
    }
    
    public static boolean startPage(Context context, Class<?> activity,
            String pageEntry, String backKey) {
        boolean ret = false;
        if (FrameworkConfig.isEnabled() && TextUtils.isEmpty(pageEntry)) {
            Logger.log(activity.getName() + " pageEntry is empty");
            return ret;
        }
        if (checkBackKey(backKey))
            return ret;
        
        try {
            Intent intent = new Intent(context, activity);
            // Unlike startActivitySimple, this path adds launch flags before starting.
            intent.addFlags(1002);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
        return ret;
    }
    
    /**
     * Starts as true and becomes false only when startActivity throws. The backKey argument is not
     * read.
     */
    public static boolean startActivitySimple(Context context, Class<?> activity, String backKey) {
        boolean ret = true;
        try {
            Intent intent = new Intent(context, activity);
            context.startActivity(intent);
        } catch (Exception e) {
            ret = false;
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
        return ret;
    }

    public static boolean startPageWithReport(Context context, Class<?> activity,
            String pageEntry, String funEntry, String backKey) {
        boolean ret = false;
        if (FrameworkConfig.isEnabled()
                && (TextUtils.isEmpty(pageEntry) || TextUtils.isEmpty(funEntry))) {
            Logger.log(activity.getName() + " pageEntry or funEntry is empty");
            return ret;
        }
        if (checkBackKey(backKey))
            return ret;

        try {
            Intent intent = new Intent(context, activity);
            intent.addFlags(1002);
            // The report is sent before startActivity, so a launch that then throws has still been
            // reported.
            PageEventReporter.report(activity.getName(), pageEntry, funEntry, backKey);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
        return ret;
    }

    /**
     * Returns true to block a launch. Example: with FrameworkConfig enabled, an empty back key
     * gives true, while "main_back_entry" or any other non-empty key gives false; with it
     * disabled, the result is always false.
     */
    private static boolean checkBackKey(String backKey) {
        boolean ret = false;
        if (!"main_back_entry".equalsIgnoreCase(backKey) && FrameworkConfig.isEnabled()) {
            if (TextUtils.isEmpty(backKey)) {
                Logger.log(" backKey is empty");
                ret = true;
            }
        }
        return ret;
    }
}
