/*
 * Sets up the Play Store as an installed app, grants storage permission and hosts the dialogs on a
 * plain AppCompatActivity. Tests write keys in rate_prefs directly to choose which RateDialog
 * state applies, then read the latest dialog through ShadowDialog. checkState returns -1 when no
 * prompt applies, and checkAndShow returns null in that case. The star button opens the store
 * page, the not button opens feedback, and the close button only dismisses. One test runs real
 * FileBrowserActivity starts to follow the prompts over several launches, and the last covers the
 * flagged update dialog's privacy link and update button.
 */
package com.obdarel.filemanager.setting.rate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.FileBrowserActivity;
import com.obdarel.filemanager.activity.WeatherAboutActivity;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.view.UpdateDialog;
import com.ralrobex.spaceplus.setting.rate.RatePrefs;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's rate and update prompts, opened on a screen of the app as the home screen does. */
@RunWith(RobolectricTestRunner.class)
public class PromptDialogsTest {

    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.obdarel.filemanager";

    Application app;
    Activity screen;
    SharedPreferences rate;

    /** Puts the Play Store on the device: launchable, and opening https pages. */
    public static void installStore(Context app) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        pm.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(store, launcher);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(store, view);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installStore(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // A plain activity hosts the dialogs, so only RateDialog and UpdateDialog decide what is
        // shown.
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        rate = app.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Precondition: the prefs must already make a prompt due, because checkAndShow returns null
     * otherwise.
     */
    RateDialog showRateDialog() {
        RateDialog dialog = new RateDialog(screen).checkAndShow();
        dialog.show();
        return dialog;
    }

    void assertStoreOpened() {
        // The store intent has to be a VIEW of STORE_PAGE limited to the com.android.vending
        // package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void rateDialogFiveStarsOpensTheStoreAndIsNotOfferedAgainInClockMode() {
        // A trigger_count of 3 selects the count dialog, whose tips text is main_dlg_rate_tips2.
        rate.edit().putInt("trigger_count", 3).apply();
        showRateDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(app.getString(R.string.main_dlg_rate_tips2), ((TextView) shown.findViewById(R.id.tips)).getText().toString());

        shown.findViewById(R.id.star_btn).performClick();
        assertFalse(shown.isShowing());
        assertStoreOpened();
        assertTrue(RatePrefs.isRatePrompted());
        assertTrue(RatePrefs.isCountDialogRated());

        rate.edit().putBoolean("clock_mode", true).apply();
        // Once the count dialog has been rated and clock mode is on, checkState offers nothing.
        assertEquals(-1, new RateDialog(screen).checkState());
    }

    /** Five stars on the third start's dialog: later starts show only the final prompt, once, a day after. */
    @Test
    public void afterFiveStarsTheLaterStartsShowOnlyTheFinalPromptOnce() throws Exception {
        // This is the first start; the two builds after it are the second and third, and the third
        // start's dialog is the one rated.
        StartApp.start(null, FileBrowserActivity.class.getName());
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.star_btn).performClick();
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        // The fourth start shows no new dialog, because the latest dialog is the closed one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 24 × 60 × 60 × 1000 + 1000 = 86,401,000 ms back, just over a day, so the final prompt is
        // due.
        rate.edit().putLong("last_show_time", System.currentTimeMillis() - 24L * 60 * 60 * 1000 - 1000).apply();
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.main_rating_us_on_play_store), ((TextView) last.findViewById(R.id.tips)).getText().toString());
        last.findViewById(R.id.close_btn).performClick();
        rate.edit().putLong("last_show_time", 0L).apply();
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        // Even with last_show_time cleared, the next start shows no new dialog, so the final
        // prompt appears only once.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogNotOpensFeedbackAndCloseOnlyDismisses() {
        // A junk_trigger_count of 2 also makes a rate dialog due.
        rate.edit().putInt("junk_trigger_count", 2).apply();
        showRateDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.not_btn).performClick();
        assertFalse(shown.isShowing());
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralsadex.settings.feedback.FeedbackActivity", feedback.getComponent().getClassName());

        showRateDialog();
        shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.close_btn).performClick();
        assertFalse(shown.isShowing());
        // Close opens nothing and leaves the rate-prompted flag unset.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(RatePrefs.isRatePrompted());
    }

    @Test
    public void rateDialogRules() {
        // With fresh prefs no prompt applies and checkAndShow returns null.
        assertNull(new RateDialog(screen).checkAndShow());

        // the size dialog shows the cleaned size it is given
        rate.edit().putLong("common_clean_size", 200L * 1024 * 1024).putString("pending_clean_size", "200 MB").apply();
        // 200 × 1024 × 1024 = 209,715,200 bytes, and the tips show the given text "200 MB", which
        // is also stored as the last shown size.
        showRateDialog();
        TextView tips = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips);
        assertEquals(app.getString(R.string.main_dlg_rate_tips, "200 MB"), tips.getText().toString());
        assertEquals("200 MB", RatePrefs.getLastShownCleanSize());
        ShadowDialog.getLatestDialog().findViewById(R.id.star_btn).performClick();
        assertTrue(RatePrefs.isSizeDialogRated());

        // after a four or five star rating: the final dialog once a day has passed, then never again
        rate.edit().putInt("trigger_count", 1)
                .putLong("last_show_time", System.currentTimeMillis() - 24L * 60 * 60 * 1000 - 1000).apply();
        // The first checkState returns 3 and the second returns -1, so checking marks the final
        // prompt as used; the next step resets final_prompted.
        assertEquals(3, new RateDialog(screen).checkState());
        assertEquals(-1, new RateDialog(screen).checkState());

        // no network, no dialog
        rate.edit().putBoolean("final_prompted", false).apply();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The connectivity broadcast lets the app see that there is no network, after which no
        // dialog is offered.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, new RateDialog(screen).checkState());
    }

    @Test
    public void flaggedUpdateDialogUpdateHandsTheStoreIntent() {
        // The update dialog's privacy text and update button are checked with this flag on.
        FeatureSwitch.putBoolean("main_update_is_possess", true);
        assertTrue(FeatureSwitch.getBoolean("main_update_is_possess", false));
        UpdateDialog update = new UpdateDialog(screen);
        update.setActivity(screen);
        update.show();
        assertEquals(app.getString(R.string.main_recommend_read_privacy, app.getString(R.string.main_setting_phone_privacy)),
                ((TextView) update.findViewById(R.id.tv_private_text)).getText().toString());

        // The first clickable span in the privacy text opens WeatherAboutActivity.
        TextView privacy = (TextView) update.findViewById(R.id.tv_private_text);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        assertEquals(WeatherAboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Update dismisses the dialog and starts the same store intent as the rate dialog.
        update.findViewById(R.id.btn_update).performClick();
        assertFalse(update.isShowing());
        assertStoreOpened();
    }
}
