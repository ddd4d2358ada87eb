/*
 * Tests the quick notification bar end to end: QuickNotifyManager posts an ongoing notification
 * under one tag with id 30 for the first row and 31 for a second row. QuickNotifyPrefs holds the
 * enable state and the saved list of tools, and QuickNotifyBarActivity is the settings screen that
 * toggles the bar and ticks tools. Both singletons are cleared by reflection before each test
 * because they outlive one test's application. Posted rows are read by inflating their RemoteViews
 * and collecting the visible title slots.
 */
package com.ralrobex.spaceplus.notify.quick;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdarel.filemanager.AppModule;
import com.ralrobex.spaceplus.Dialog.JunkOvertimeActivity;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyPrefs;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.space.quicknotify.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class QuickNotifyBarTest {

    /**
     * Every bar row is posted under this tag, and rows are told apart by id.
     */
    static final String TAG = "permanent_notification_tag";
    /**
     * The five title slots of a row in display order, which is the order rowTitles joins them in.
     */
    static final int[] TITLES = {R.id.notif_text2, R.id.notif_text3, R.id.notif_text4, R.id.notif_text5, R.id.notif_text6};

    Application app;
    ShadowNotificationManager notifications;

    /** The bar's singletons outlive one test's application; start each test without them. */
    public static void resetBar() throws Exception {
        // Nulling each static instance field makes the next getInstance build a fresh object for
        // the current application; this requires both classes to keep a field named instance.
        for (Class<?> c : new Class<?>[]{QuickNotifyManager.class, QuickNotifyPrefs.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetBar();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // Turns on the boost feature switch before any bar is built, so every test starts from the
        // same switch state.
        FeatureSwitch.saveBoolean("filemananger_isshow_boost", true);
    }

    /** The titles a posted bar row shows, comma-joined ("" when the row is not posted). */
    static String rowTitles(Application app, Notification n) {
        StringBuilder sb = new StringBuilder();
        if (n != null) {
            // apply inflates the RemoteViews into a real view, so text and visibility can be read.
            View row = n.contentView.apply(app, new FrameLayout(app));
            for (int id : TITLES) {
                TextView title = (TextView) row.findViewById(id);
                // Missing or hidden slots are skipped, so a row with fewer tools yields fewer
                // titles.
                if (title != null && title.getVisibility() == View.VISIBLE) {
                    sb.append(sb.length() == 0 ? "" : ",").append(title.getText());
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void switchedOnPostsTheOngoingBarWithItsRowsAndSwitchedOffRemovesIt() {
        QuickNotifyPrefs.getInstance().setEnableState(1);
        // The state is set to 1 in the prefs first, and then the manager is told to enable and
        // post the bar.
        QuickNotifyManager.getInstance().enable(app);

        Notification bar = notifications.getNotification(TAG, 30);
        // The ongoing flag must be set on the posted bar.
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Clean up,Boost,Camera,Flashlight,Settings", rowTitles(app, bar));
        // The five default titles fit one row, so no second row is posted.
        assertNull(notifications.getNotification(TAG, 31));
        assertTrue(QuickNotifyBarActivity.isQuickNotifyOpen());
        // The rows open their screens: the second slot is junk clean.
        bar.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.layout_boost).performClick();
        assertEquals(JunkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        QuickNotifyPrefs.getInstance().setEnableState(0);
        // Disabling cancels every row, leaving no notifications at all.
        QuickNotifyManager.getInstance().disable();
        assertEquals(0, notifications.size());
        assertTrue(!QuickNotifyBarActivity.isQuickNotifyOpen());
    }

    /** The settings screen's tick box of the tool with this title. */
    static CheckBox box(QuickNotifyBarActivity screen, String title) {
        // Scans the list's rows for the title text and returns that row's checkbox, throwing an
        // AssertionError that names the title when no row matches.
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.qnb_item_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.qnb_item_title)).getText().toString())) {
                return (CheckBox) row.findViewById(R.id.qnb_item_check);
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void settingsSwitchPostsAndRemovesTheBar() {
        QuickNotifyBarActivity screen = Robolectric.buildActivity(QuickNotifyBarActivity.class).setup().get();
        View onOff = screen.findViewById(R.id.qnb_enable_switch);

        onOff.performClick();
        assertEquals(1, QuickNotifyPrefs.getInstance().getEnableState());
        assertEquals("Clean up,Boost,Camera,Flashlight,Settings", rowTitles(app, notifications.getNotification(TAG, 30)));

        onOff.performClick();
        assertEquals(0, QuickNotifyPrefs.getInstance().getEnableState());
        assertEquals(0, notifications.size());
    }

    @Test
    public void untickingAToolDropsItsRow() {
        QuickNotifyBarActivity screen = Robolectric.buildActivity(QuickNotifyBarActivity.class).setup().get();
        screen.findViewById(R.id.qnb_enable_switch).performClick();
        // The Clean up box is disabled, so that tool cannot be unticked.
        assertFalse(box(screen, "Clean up").isEnabled());

        // A seventh tool opens a second row (its first slot shows the icon only).
        box(screen, "Wi-Fi").performClick();
        // Adding Wi-Fi overflows the first row, so a second row appears under id 31.
        assertNotNull(notifications.getNotification(TAG, 31));

        box(screen, "Camera").performClick();
        // With Camera gone, Wi-Fi moves up into the first row and the second row is cancelled.
        assertEquals("Clean up,Boost,Flashlight,Settings,Wi-Fi", rowTitles(app, notifications.getNotification(TAG, 30)));
        assertNull(notifications.getNotification(TAG, 31));
        // The saved choice is a comma-joined list of six tool ids in row order.
        assertEquals("100,112,101,103,125,106", QuickNotifyPrefs.getInstance().getCheckList());

        // A full row is left, so the next tool stays in.
        box(screen, "Flashlight").performClick();
        // The click would untick Flashlight, but with exactly one full row left the screen keeps
        // the box ticked and the saved list unchanged.
        assertTrue(box(screen, "Flashlight").isChecked());
        assertEquals("100,112,101,103,125,106", QuickNotifyPrefs.getInstance().getCheckList());
    }

    @Test
    public void theJunkNoticesScanOrTheJunkScreenClearsTheBarsJunkPoint() {
        // Registers AppModule under the app module name used by the junk screens.
        ModuleDelegate.register("com.ralrobex.spaceplus.module.app", new AppModule());
        QuickNotifyPrefs.getInstance().setEnableState(1);
        QuickNotifyManager.getInstance().enable(app);
        // The junk point starts visible on a freshly enabled bar.
        assertEquals(View.VISIBLE, junkPoint());

        Robolectric.buildActivity(JunkOvertimeActivity.class).setup().get().findViewById(com.ralrobex.base.R.id.scan_btn).performClick();
        // The bar shows a changed junk point only after update redraws it.
        QuickNotifyManager.getInstance().update(app, false);
        assertEquals(View.GONE, junkPoint());

        // Writing −1 as the junk click time brings the point back, so its visibility follows that
        // stored time.
        FeatureSwitch.putLong("filemanager_junkfiles_clicktime", -1L);
        QuickNotifyManager.getInstance().update(app, false);
        assertEquals(View.VISIBLE, junkPoint());
        // Opening the junk screen alone also clears the point on the next update.
        Robolectric.buildActivity(JunkActivity.class).setup(); // the bar's junk row opens it
        QuickNotifyManager.getInstance().update(app, false);
        assertEquals(View.GONE, junkPoint());
    }

    private int junkPoint() {
        // Always reads the first row, which is where the junk point lives.
        View bar = notifications.getNotification(TAG, 30).contentView.apply(app, new FrameLayout(app));
        return bar.findViewById(R.id.notify_item_icon).getVisibility();
    }

    @Test
    public void aSavedChoiceOfToolsSurvivesTheNextStart() throws Exception {
        QuickNotifyBarActivity screen = Robolectric.buildActivity(QuickNotifyBarActivity.class).setup().get();
        box(screen, "Wi-Fi").performClick();
        box(screen, "Camera").performClick();
        // Clearing the singletons simulates the next start, forcing the prefs to be read again
        // from storage.
        resetBar(); // the next start of the app
        Robolectric.buildActivity(QuickNotifyBarActivity.class).setup();
        assertEquals("100,112,101,103,125,106", QuickNotifyPrefs.getInstance().getCheckList());
    }
}
