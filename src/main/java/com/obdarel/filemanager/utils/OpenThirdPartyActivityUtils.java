/*
 * Opens pages in other apps: a community page, store listings, an email composer, a browser, and a
 * tracked store link. Each public method builds an intent and hands it to startThirdPartyActivity,
 * which starts it only if some activity can handle it and reports whether it did. Store and
 * community links first target the store or social app's package when its launch intent exists.
 * Otherwise, or when that start fails, they fall back to openBrowser with the same URL.
 * openGooglePlayAdverRecommend adds a network step: it requests a link without following
 * redirects, then on the main thread opens the returned Location in the store, falling back to the
 * browser.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.log.DebugConfig;
import com.obdarel.filemanager.log.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OpenThirdPartyActivityUtils {
    private static final String TAG = OpenThirdPartyActivityUtils.class.getSimpleName();

    /**
     * Opens the community page in the Google+ app when it has a launch intent, otherwise in a
     * browser; a failed in-app start also falls back to the browser.
     */
    public static void openGooglePlus(Context context) {

        // The app counts as present when its package has a launch intent, not through a package
        // query.
        boolean bGPlusInstalled = null != context
                .getPackageManager().getLaunchIntentForPackage(
                        "com.google.android.apps.plus");
        if (bGPlusInstalled) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://plus.google.com/u/0/communities/106886185013025476253"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.google.android.apps.plus");
            if (startThirdPartyActivity(context, intent)) {
                return;
            }
        }
        openBrowser(context, "https://plus.google.com/u/0/communities/106886185013025476253");
    }

    /**
     * Opens this app's own store listing, using the package name from CommonUtils. With a null
     * context nothing is opened.
     */
    public static void openGooglePlayRate(Context context) {

        StringBuffer url = new StringBuffer("https://play.google.com/store/apps/details?id=");
        String pkgName = CommonUtils.getPackageName();
        if(DebugConfig.isDebug()) {
            Logger.debugFormat(TAG, "openGooglePlayRate pkg = %s", pkgName);
        }
        url.append(pkgName);
        if (context != null) {
            // A null package manager counts as the store being absent, so the browser is tried
            // instead.
            boolean bGPlayInstalled = null != context.getPackageManager()
                    && null != context.getPackageManager()
                            .getLaunchIntentForPackage(
                                    "com.android.vending");
            if (bGPlayInstalled) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                if (startThirdPartyActivity(context, intent)) {
                    return;
                }
            }
            openBrowser(context, url.toString());
        }
    }

    /**
     * Same as the one-argument overload, but for any package name.
     */
    public static void openGooglePlayRate(Context context, String pkgName) {
        StringBuffer url = new StringBuffer("https://play.google.com/store/apps/details?id=");
        if(DebugConfig.isDebug()) {
            Logger.debugFormat(TAG, "openGooglePlayRate pkg = %s", pkgName);
        }
        url.append(pkgName);
        if (context != null) {
            boolean bGPlayInstalled = null != context.getPackageManager()
                    && null != context.getPackageManager()
                    .getLaunchIntentForPackage("com.android.vending");
            if (bGPlayInstalled) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                if (startThirdPartyActivity(context, intent)) {
                    return;
                }
            }
            openBrowser(context, url.toString());
        }
    }


    /**
     * Returns the enqueued Call so the caller can cancel it, or null when nothing was enqueued.
     * That happens for a null context, where onComplete never runs, and when the store is absent,
     * where the browser opens at once and onComplete runs before returning.
     */
    public static Call openGooglePlayAdverRecommend(Context context, final Runnable onComplete) {
        if (context != null) {
            // The application context is kept because the callbacks run after this method has
            // returned.
            final Context finalContext = context.getApplicationContext();
            boolean isGooglePlayExisted = null != context.getPackageManager()
                    && null != context.getPackageManager()
                    .getLaunchIntentForPackage("com.android.vending");
            if (isGooglePlayExisted) {
                String schemeFirst = "https://app.appsflyer.com/com.Mainews.news?pid=Hawk_Super_Cleaner&c=Blank_Card";
                final String schemeSecond = "https://app.appsflyer.com/com.Mainews.news?pid=Hawk_Super_Cleaner&c=Blank_Card";

                // Redirects are not followed so that the Location header can be opened in Google Play
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .build();

                Request request = new Request.Builder()
                        .url(schemeFirst)
                        .get()
                        .build();

                Call call = okHttpClient.newCall(request);

                // OkHttp calls back on a background thread, so both paths post to the main handler
                // before starting activities or running onComplete.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure opens the same link in the browser instead.
                        FileManagerApplication.getInstance().getMainHandler().post(new Runnable(){
                            @Override
                            public void run() {
                                OpenThirdPartyActivityUtils.openBrowser(finalContext, schemeSecond);
                                onComplete.run();
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        FileManagerApplication.getInstance().getMainHandler().post(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // Any 3xx status passes, such as 302 or 301. A 200 throws, so
                                    // the catch block falls back to the browser.
                                    if (!(String.valueOf(response.code()).startsWith("3"))) {
                                        throw new IllegalStateException("response code not 302");
                                    }
                                    // The redirect target is opened in the store app. If the
                                    // header is absent or no store activity resolves, the
                                    // exception path opens the browser.
                                    String location = response.header("Location");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage("com.android.vending");
                                    boolean openRet = OpenThirdPartyActivityUtils.startThirdPartyActivity(finalContext, intent);
                                    if (!openRet) {
                                        throw new IllegalStateException("open google play error");
                                    }

                                    // onComplete runs once on each path, success or fallback.
                                    onComplete.run();
                                } catch (Exception e) {
                                    OpenThirdPartyActivityUtils.openBrowser(finalContext, schemeSecond);
                                    onComplete.run();
                                } finally {
                                    // Closed in finally so the response is released on every path.
                                    response.close();
                                }
                            }
                        });
                    }
                });
                return call;
            }
            else {
                OpenThirdPartyActivityUtils.openBrowser(finalContext, "https://app.appsflyer.com/com.Mainews.news?pid=Hawk_Super_Cleaner&c=Blank_Card");
                onComplete.run();
            }
        }
        return null;
    }



    /**
     * Opens a store listing with optional extra query text. It does nothing for a null context or
     * an empty package name.
     */
    public static void openGooglePlay(Context context, String pkgName, String parameters) {
        if (null == context || TextUtils.isEmpty(pkgName)) {
            return;
        }
        StringBuffer url = new StringBuffer("https://play.google.com/store/apps/details?id=");
        url.append(pkgName);
        if (null != parameters) {
            // parameters is appended as-is after the id, so it must start with '&': pkg followed
            // by "&x=1" gives id=pkg&x=1.
            url.append(parameters);
        }
        boolean bGPlayInstalled = null != context.getPackageManager()
                .getLaunchIntentForPackage("com.android.vending");
        if (bGPlayInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            if (startThirdPartyActivity(context, intent)) {
                return;
            }
        }
        openBrowser(context, url.toString());
    }

    /**
     * Opens a mail composer addressed to email through a mailto: URI. The result is ignored, so
     * nothing happens when no app handles it.
     */
    public static void openEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        startThirdPartyActivity(context, intent);
    }

    /**
     * Views the URL in whatever app handles it. Any exception is printed and swallowed, so callers
     * get no sign of failure.
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startThirdPartyActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the intent is non-null and resolves to an activity, which avoids
     * ActivityNotFoundException from startActivity.
     */
    public static boolean startThirdPartyActivity(Context context, Intent intent) {

        boolean activitystarted = false;
        if (null != intent && intent.resolveActivity(context.getPackageManager()) != null) {
            // Some callers here pass the application context, which cannot start an activity
            // without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // Just in case
            context.startActivity(intent);
            activitystarted =  true;
        }

        return activitystarted;
    }
}
