/*
 * Reads build labels from the app's manifest meta-data, opens the app's store listing and shows
 * short toasts. The metadata getters use the context from LauncherSetting.getContext() and fall
 * back to fixed strings only when the package lookup fails. isAppCenter builds on getChannel.
 */
package com.ralsadex.settings.c;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.ralsadex.settings.LauncherSetting;
import com.ralsadex.settings.R;
import com.ralsadex.settings.b.Toaster;
import com.ralsadex.settings.b.ToastFactory;

import java.util.List;

public class ChannelUtils {
    static final String CHANNEL_KEY = "CHANNELKEY";
    static final String CHANNEL = "CHANNEL";
    static final String PROJECT = "PROJECT";

    public static String getChannel() {
        String channel;
        Context context = LauncherSetting.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            // The application must declare some meta-data, since metaData is read without a null
            // check; a missing CHANNEL key gives null.
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            channel = bundle.getString(CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback used when the app's own package is not found.
            channel = "google";
        }
        return channel;
    }

    public static String getProject() {
        String project;
        Context context = LauncherSetting.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            project = bundle.getString(PROJECT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            project = "error";
        }
        return project;
    }

    public static boolean isAppCenter() {
        String channel = getChannel();
        // Matches three channel values exactly; a null channel gives false because equals is
        // called on the literals.
        return "appcenter".equals(channel) || "appcenter_setdef".equals(channel) || "sdkupgrade".equals(channel);
    }

    public static void openStore(Context context) {
        try {
            Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // Pins the market link to the Play Store package so that no other store answers it.
            marketIntent.setPackage("com.android.vending");
            if (!isResolvable(marketIntent, context)) {
                // Without a Play Store handler, the web listing is opened by whatever app handles
                // http links.
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            }
            // Needed because the context may not be an Activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getChannelKey() {
        String channel;
        Context context = LauncherSetting.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Same lookup as getChannel, but for CHANNELKEY and with the same google fallback.
            channel = bundle.getString(CHANNEL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channel = "google";
        }
        return channel;
    }

    public static boolean isResolvable(Intent intent, Context context) {
        return canResolve(intent, context, "com.android.vending");
    }

    public static boolean canResolve(Intent intent, Context context, String pkgName) {
        // Checks the package of each matching activity, and no matches gives false. With the
        // market intent pinned to the Play Store, this is true only when that app is installed and
        // accepts the link.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, String msg) {
        Toaster toast = ToastFactory.make(context, msg, Toast.LENGTH_SHORT);
        // Bottom-aligned and lifted by the toast_height integer resource; the resource overload
        // below keeps the default center gravity.
        toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getInteger(R.integer.toast_height));
        // Unlike ToastManager.show, this does not cancel an earlier toast.
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        String string = context.getResources().getString(resId);
        Toaster toast = ToastFactory.make(context, string, Toast.LENGTH_SHORT);
        toast.show();
    }
}
