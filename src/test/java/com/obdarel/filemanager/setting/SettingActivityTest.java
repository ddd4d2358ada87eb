/*
 * Opens the settings screen the way a user does, from the home screen's menu, and checks several
 * features there. The quick tools switch posts and removes a notification. The privacy row leads
 * to an about page whose links open local HTML pages. On returning from the home key more than
 * five minutes later, a welcome screen shows, and with the welcome ad flag on, an ad from a local
 * TclCloudsServer keeps it up until skip is pressed. returnAfter simulates elapsed time by moving
 * the activity's stored home-key time back, and waitMs advances the main looper's clock.
 */
package com.obdarel.filemanager.setting;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.FileBrowserActivity;
import com.obdarel.filemanager.activity.PrivacyWebviewActivity;
import com.obdarel.filemanager.activity.WeatherAboutActivity;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.stub.TclCloudsServer;
import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarTest;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyPrefs;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // The quick notify bar is reset before each test, so the first tap of the switch always
        // turns it on.
        QuickNotifyBarTest.resetBar();
        app = RuntimeEnvironment.getApplication();
    }

    /** The main screen's menu opens the settings screen. */
    ActivityController<SettingActivity> openSettings() throws Exception {
        // Starting the app with a null intent opens FileBrowserActivity; its settings menu item
        // must start SettingActivity.
        FileBrowserActivity home = (FileBrowserActivity) StartApp.start(null, FileBrowserActivity.class.getName());
        shadowOf(home).clickMenuItem(R.id.browser_menu_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    /** Runs the activity the intent names. */
    static <T extends android.app.Activity> T follow(Class<T> cls, Intent intent) {
        // The check comes before building the activity, so an intent aimed at another screen fails
        // here with a clear message.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void quickToolsSwitchPostsAndRemovesTheNotification() throws Exception {
        SettingActivity settings = openSettings().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        View quickTools = settings.findViewById(R.id.image_quicknotifybar_switch);

        quickTools.performClick();
        assertEquals(1, QuickNotifyPrefs.getInstance().getEnableState());
        // When switched on, the notification is posted under tag "permanent_notification_tag" and
        // id 30.
        assertTrue(notifications.getNotification("permanent_notification_tag", 30) != null);

        quickTools.performClick();
        assertEquals(0, QuickNotifyPrefs.getInstance().getEnableState());
        assertEquals(0, notifications.size());
    }

    /** Taps the link of the about text that shows this text. */
    static void tapLink(TextView text, String link) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // A span is matched by the text it covers, so the link argument must equal that text
            // exactly.
            if (link.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError(link + " is no link in " + spanned);
    }

    @Test
    public void privacyRowOpensTheAboutPageWhoseLinksOpenTheTermsAndPrivacyPages() throws Exception {
        SettingActivity settings = openSettings().get();
        settings.findViewById(R.id.privacy_setting).performClick();
        WeatherAboutActivity about = follow(WeatherAboutActivity.class, shadowOf(settings).getNextStartedActivity());
        TextView text = (TextView) about.findViewById(R.id.privacy_str_tv);
        assertEquals("By using this app you agree to the Terms of Use and the Privacy Policy.", text.getText().toString());

        String[][] pages = {{"Terms of Use", "privacyhtml/terms_html/privacy_text_html.html"},
                {"Privacy Policy", "privacyhtml/privacy_policy_html/agile-privacy-policy.htm"}};
        for (String[] page : pages) {
            tapLink(text, page[0]);
            PrivacyWebviewActivity shown = follow(PrivacyWebviewActivity.class, shadowOf(about).getNextStartedActivity());
            assertEquals(page[0], ((TextView) shown.findViewById(R.id.privacy_webview_title)).getText().toString());
            WebView web = (WebView) shown.findViewById(R.id.privacy_webview);
            assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
            InputStream asset = app.getAssets().open(page[1]);
            // The \A delimiter makes Scanner return the whole stream as one token, and the page's
            // h1 must repeat the link text.
            assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("<h1>" + page[0] + "</h1>"));
        }
    }

    void waitMs(long ms) {
        // idleFor moves the looper's clock forward and runs the tasks that fall due, without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The home key was pressed on the settings screen this long ago, and the screen comes back. */
    static void returnAfter(ActivityController<SettingActivity> controller, long ms) throws Exception {
        // A CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey" is what makes the activity record
        // homeRecClickTime.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        controller.get().sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        Field time = SettingActivity.class.getDeclaredField("homeRecClickTime");
        time.setAccessible(true);
        // Moving the recorded time back by ms makes the resume below see that much time as having
        // passed.
        time.setLong(controller.get(), time.getLong(controller.get()) - ms);
        controller.restart().resume();
    }

    @Test
    public void returningAfterFiveMinutesShowsTheWelcomeScreenForASecondAndAHalf() throws Exception {
        ActivityController<SettingActivity> controller = openSettings();
        View welcome = controller.get().findViewById(R.id.welcome_container);
        // After one minute the welcome screen stays hidden.
        returnAfter(controller, 60 * 1000);
        assertEquals(View.GONE, welcome.getVisibility());

        // 300,001 ms is past five minutes, so the welcome screen shows; waitMs(1500) then hides it
        // again.
        returnAfter(controller, 5 * 60 * 1000 + 1);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        waitMs(1500);
        assertEquals(View.GONE, welcome.getVisibility());
    }

    @Test
    public void withTheWelcomeAdOnAnArrivingAdKeepsTheWelcomeScreenUntilSkipped() throws Exception {
        ActivityController<SettingActivity> controller = openSettings();
        View welcome = controller.get().findViewById(R.id.welcome_container);
        // The welcome ad flag is set before returning to the screen, so the resume requests an ad.
        FeatureSwitch.putInt(app, "filemanager_welcom_ad_open", 1);
        try (TclCloudsServer server = new TclCloudsServer()) {
            server.ads.add(new String[] {"file:///sdcard/promo.png", "https://promo.example/page"});
            returnAfter(controller, 5 * 60 * 1000 + 1);
            View skip = welcome.findViewById(R.id.skip_cloud);
            // Polls for up to about 5 seconds until the arriving ad makes the skip button visible.
            for (int i = 0; i < 250 && skip.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.VISIBLE, skip.getVisibility());
            // 2000 ms is longer than the 1500 ms after which a plain welcome hides, yet with an ad
            // shown it stays until skip is tapped.
            waitMs(2000);
            assertEquals(View.VISIBLE, welcome.getVisibility());
            skip.performClick();
            assertEquals(View.GONE, welcome.getVisibility());
        }
    }
}
