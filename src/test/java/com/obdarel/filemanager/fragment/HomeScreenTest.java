/*
 * Drives FileBrowserActivity under Robolectric from a temporary storage tree that start seeds with
 * two pictures, a song and a document. It checks the home category grid: tile counts, the arrow
 * that expands it from 8 to 10 tiles, shortcuts that start other screens, the private tile's paths
 * (privacy browser, safe password, question, fingerprint), the first-run guide, and dialogs and a
 * promo tile driven by values from a TclCloudsServer. The tests call StartApp.settle after clicks
 * and before they read grids or lists. idleUntil polls the main looper where values come back from
 * the server.
 */
package com.obdarel.filemanager.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.DocumentAnalyzeActivity;
import com.obdarel.filemanager.activity.FileBrowserActivity;
import com.obdarel.filemanager.activity.FileSafeActivity;
import com.obdarel.filemanager.adapter.TitledFileAdapter;
import com.obdarel.filemanager.guidepager.CircleIndicator;
import com.obdarel.filemanager.stub.MediaProviderStub;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.stub.TclCloudsServer;
import com.obdarel.filemanager.utils.PrivacyModeHelper;
import com.obdarel.filemanager.utils.SafeUtils;
import com.obdarel.filemanager.view.UpdateDialog;
import com.ralrobex.spaceplus.boost.BoostActivity;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home page: CategoryFragment in FileBrowserActivity, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files seeded in one
     * test don't show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileBrowserActivity start() throws Exception {
        File root = tmp.newFolder("storage");
        // The two files in Pictures give the count of 2 that later tests assert on tile 0.
        for (String path : new String[] {"Pictures/a.jpg", "Pictures/b.png", "Music/song.mp3", "Download/doc.pdf"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            // Opening and closing the stream creates an empty file.
            new FileOutputStream(file).close();
        }
        // The seeded root and the activity class name go to StartApp.start, and its result is cast
        // to FileBrowserActivity.
        return (FileBrowserActivity) StartApp.start(root, FileBrowserActivity.class.getName());
    }

    private static RecyclerView grid(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.category_recyclerview);
    }

    private static View tile(android.app.Activity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // tile such as 9 must be on screen first, which needs the grid expanded.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String startedClass(android.app.Activity activity) {
        // Robolectric removes each intent that getNextStartedActivity returns, so repeated calls
        // read the starts in order. When nothing was started, the null result makes this line
        // throw.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTilesCountsAndStorageShortcutsOpenTheirScreensAndImagesItsList() throws Exception {
        FileBrowserActivity activity = start();
        // The collapsed home grid holds 8 tiles.
        assertEquals(8, grid(activity).getAdapter().getItemCount());
        assertEquals("Pictures", text(tile(activity, 0), R.id.category_name));
        // Tile 0 counts the two seeded pictures, and tile 2 shows a count of 1.
        assertEquals("2", text(tile(activity, 0), R.id.category_count));
        assertEquals("1", text(tile(activity, 2), R.id.category_count));
        // The used-storage text contains a slash, and the proportion is digits followed by a
        // percent sign.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.phone_used_info_tv).contains("/"));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_phone_proportion).matches("\\d+%"));

        // The arrow toggles the grid: the first click expands it to 10 tiles and the second
        // collapses it back to 8.
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        assertEquals(10, grid(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        assertEquals(8, grid(activity).getAdapter().getItemCount());

        // The shortcuts start activities without leaving the home, so each click is checked by the
        // class of the next started intent.
        activity.findViewById(R.id.ll_junkfiles_container).performClick();
        assertEquals(JunkActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.ll_boost_container).performClick();
        assertEquals(BoostActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.ll_scan_container).performClick();
        assertEquals(DocumentAnalyzeActivity.class.getName(), startedClass(activity));

        // Opening tile 0 shows its file list, whose adapter holds 3 entries for the two seeded
        // pictures.
        tile(activity, 0).performClick();
        StartApp.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        assertEquals(3, ((TitledFileAdapter) list.getAdapter()).getFileList().size());
        // Back from the list brings the home grid back into view.
        activity.onBackPressed();
        assertTrue(grid(activity).isShown());
    }

    @Test
    public void aLongPressSelectsInACategoryListAfterThePhoneStorageWasBrowsedAndPrivateTakesTheSelectionOut() throws Exception {
        FileBrowserActivity activity = start();
        // The phone storage is browsed and left before the category list opens, since the test
        // covers selecting after that path.
        activity.findViewById(R.id.phone_storage_container).performClick();
        StartApp.settle();
        activity.onBackPressed();
        StartApp.settle();
        File older = new File(Environment.getExternalStorageDirectory(), "Pictures/c.gif"); // a day older: listed last
        new FileOutputStream(older).close();
        // 86400000 ms is 24 hours, which makes c.gif a day older than the seeded pictures.
        older.setLastModified(System.currentTimeMillis() - 86400000L);
        // MediaProviderStub.setUp runs after c.gif exists and before the Pictures tile is opened.
        MediaProviderStub.setUp();
        tile(activity, 0).performClick();
        StartApp.settle();
        ((RecyclerView) activity.findViewById(R.id.list_view)).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        StartApp.settle();
        assertEquals(2, FileManagerApplication.getInstance().mode);
        assertTrue(activity.findViewById(R.id.ll_bottom_more_option).isShown());
        ((RecyclerView) activity.findViewById(R.id.list_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The private action takes both selected files out of the list.
        activity.findViewById(R.id.float_action_private).performClick();
        StartApp.settle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.list_view)).getAdapter().getItemCount()); // c.gif under its day
        for (String path : new String[] {"Pictures/a.jpg", "Pictures/b.png"}) {
            // Each moved file is checked by package name and its full path under external storage.
            assertTrue(PrivacyModeHelper.getInstance(activity).isPrivateFile(activity.getPackageName(),
                    new File(Environment.getExternalStorageDirectory(), path).getPath()));
        }
    }

    @Test
    public void firstRunShowsTheFourPageGuideUntilItsStartButton() throws Exception {
        FileBrowserActivity activity = start();
        View overlay = activity.findViewById(R.id.browser_overlay);
        ViewPager pages = (ViewPager) overlay.findViewById(R.id.guide_page);
        // The guide has four pages.
        assertEquals(4, pages.getAdapter().getCount());
        // the indicator bound again after a colour change keeps one bar per page
        CircleIndicator indicator = (CircleIndicator) overlay.findViewById(R.id.indicator);
        indicator.setIndicatorBackground(Color.WHITE);
        indicator.setViewPager(pages);
        // Without the rebinding above, a count other than 4 would show a duplicated or missing
        // bar.
        assertEquals(4, bars(indicator));
        View startButton = overlay.findViewById(R.id.start_project);
        // The start button stays hidden until the last page, index 3.
        assertFalse(startButton.isShown());
        pages.setCurrentItem(3);
        assertTrue(startButton.isShown());
        startButton.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // A second activity built after the start click shows no guide, so the finished guide is
        // remembered beyond one activity instance.
        FileBrowserActivity again = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.guide_page) == null);
    }

    /** Lays the indicator out again, draws it and counts the bars across its middle. */
    private static int bars(View indicator) {
        // Lays the view out again at its current size before drawing, so the bars are placed as
        // the rebinding left them.
        indicator.requestLayout();
        indicator.measure(View.MeasureSpec.makeMeasureSpec(indicator.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(indicator.getHeight(), View.MeasureSpec.EXACTLY));
        indicator.layout(indicator.getLeft(), indicator.getTop(), indicator.getRight(), indicator.getBottom());
        // ARGB_8888 keeps alpha, so the transparent gaps between bars read as 0.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int bars = 0;
        // Scans the middle row. A bar starts at each non-transparent pixel whose left neighbour is
        // transparent, or at x = 0. For example, the alphas 0,9,9,0,9 count 2.
        for (int x = 0, y = bitmap.getHeight() / 2; x < bitmap.getWidth(); x++) {
            if (Color.alpha(bitmap.getPixel(x, y)) != 0 && (x == 0 || Color.alpha(bitmap.getPixel(x - 1, y)) == 0)) {
                bars++;
            }
        }
        return bars;
    }

    /** Runs the main thread until done holds, for at most 5 s. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // 250 rounds with a 20 ms sleep each give at most 5 s. On timeout the loop simply ends, so
        // the caller's assertions report the failure.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Callable<Boolean> cloudValue(final String key, final int value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares the stored cloud value for the key, which defaults to 0 when unset,
                // with the expected one.
                return FeatureSwitch.getCloudInt(null, key, 0) == value;
            }
        };
    }

    /** The update prompt's frequency comes from the config server; 0 there would keep it off. */
    @Test
    public void withAnUpdateFlaggedTheHomeShowsTheUpdateDialog() throws Exception {
        // The server is closed only after the start has stored the frequency of 1; the update flag
        // and the new activity come after that.
        try (TclCloudsServer server = new TclCloudsServer()) {
            server.prefs.put("filemanager_upgrade_popup_frequency", 1);
            start();
            idleUntil(cloudValue("filemanager_upgrade_popup_frequency", 1));
        }
        FeatureSwitch.putBoolean("main_update_is_possess", true);
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class).setup();
        // The first setup does not show the update dialog. A pause and resume of the same activity
        // is what shows it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
    }

    /** The third start of the main screen makes the rate dialog's count due; the home offers it. */
    @Test
    public void theThirdStartOffersTheRateDialog() throws Exception {
        // This start and the two builds below make three starts of the main screen. After the
        // second no dialog is showing; after the third the rate dialog shows with the
        // main_dlg_rate_tips2 text.
        start();
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(FileBrowserActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.main_dlg_rate_tips2), text(dialog.getWindow().getDecorView(), R.id.tips));
    }

    /** Without the vendor privacy column, the private tile leads to the safe box's first-use dialog. */
    @Test
    public void withoutPrivacyModeThePrivateTileLeadsToTheSafeBox() throws Exception {
        FileBrowserActivity activity = start();
        // Registers null for the MediaStore authority. The test relies on this to remove the
        // vendor privacy column.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        // Position 9, the last of the 10 tiles, exists only after the expand click above.
        tile(activity, 9).performClick();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.safe_first_dialog_title), shadowOf(first).getTitle().toString());
        // Confirming the first-use dialog starts FileSafeActivity once the main looper has run.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileSafeActivity.class.getName(), startedClass(activity));
    }

    /** A device without the privacy column, a safe made as the safe screen makes it, the private tile shown. */
    private FileBrowserActivity withASafe() throws Exception {
        FileBrowserActivity activity = start();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // Creates a safe at the storage root with password 1234, question "Pet?" and answer "Rex".
        // The tests below type against these values.
        SafeUtils.createSafe(activity, Environment.getExternalStorageDirectory().getPath(), "1234", "Pet?", "Rex");
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        return activity;
    }

    /**
     * Types the text into the field with the given id, presses the positive button and runs the
     * main looper so that posted work finishes. It returns the same dialog.
     */
    private static Dialog okWith(Dialog dialog, int input, String text) {
        ((EditText) dialog.findViewById(input)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** With a safe the private tile asks its password (a wrong one is refused); "forget" asks the safe's question. */
    @Test
    public void withASafeThePrivateTileOpensItByPasswordOrLeadsToItsQuestion() throws Exception {
        FileBrowserActivity activity = withASafe();
        String safe = SafeUtils.getCurrentSafePath(activity);
        tile(activity, 9).performClick();
        // A wrong password shows the wrong-password toast and starts nothing.
        okWith(ShadowDialog.getLatestDialog(), R.id.category_password_dialog_edittext, "9999");
        assertEquals(activity.getString(R.string.safe_wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        tile(activity, 9).performClick();
        // The right password starts FileSafeActivity with EXTRA_OPEN and the current safe's path.
        okWith(ShadowDialog.getLatestDialog(), R.id.category_password_dialog_edittext, "1234");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileSafeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(FileSafeActivity.EXTRA_OPEN, false));
        assertEquals(safe, open.getStringExtra(FileSafeActivity.EXTRA_SAFE_PATH));

        tile(activity, 9).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        // "Forget" closes the password dialog and opens a question dialog titled with the safe's
        // question.
        password.findViewById(R.id.category_password_dialog_forget).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertFalse(password.isShowing());
        assertEquals("Pet?", text(question.getWindow().getDecorView(), R.id.question_dialog_title));
        okWith(question, R.id.question_dialog_edittext, "Rex");
        // The right answer starts the safe with EXTRA_RESET.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(FileSafeActivity.EXTRA_RESET, false));
    }

    /** With a fingerprint enrolled the private tile shows the fingerprint dialog, and a match opens the safe. */
    @Test
    public void anEnrolledFingerprintsMatchOpensTheSafeFromThePrivateTile() throws Exception {
        FileBrowserActivity activity = withASafe();
        // The feature, the permission, the detected hardware and one enrolled fingerprint are all
        // set before the tile is clicked.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager reader = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        tile(activity, 9).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fingerprint dialog has no password field, which tells it apart from the password
        // dialog.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.category_password_dialog_edittext) == null);
        // A simulated match closes the dialog and starts the safe with EXTRA_OPEN after the looper
        // runs.
        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(FileSafeActivity.EXTRA_OPEN, false));
    }

    /** The host's MediaStore has the vendor privacy column, so the private tile opens the private browser. */
    @Test
    public void thePrivateTileOpensThePrivateBrowserOnAPrivacyModeDevice() throws Exception {
        FileBrowserActivity activity = start();
        // The MediaStore provider is left as it is here, so the privacy column is present.
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        tile(activity, 9).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The action string and isFirstEnter set to true mark the start of the private browser.
        assertEquals("com.obdarel.filemanager.action.lite.PRIVATEBROSWER", open.getAction());
        assertTrue(open.getBooleanExtra("isFirstEnter", false));
    }

    @Test
    public void cloudValuesAndThePromoAdListReachTheHome() throws Exception {
        // Writes an 8×8 PNG to a temporary file to serve as the ad's icon.
        File icon = tmp.newFile("promo.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(icon);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        try (TclCloudsServer server = new TclCloudsServer()) {
            // The server offers an ad-open value of 2 and one ad entry made of the icon path and a
            // page URL.
            server.prefs.put("filemanager_zhike_ad_open", 2);
            server.ads.add(new String[] {icon.getAbsolutePath(), "https://promo.example/page"});
            start();
            idleUntil(cloudValue("filemanager_zhike_ad_open", 2));
            // the next start of the home asks for the ad list: the promo tile shows its picture and opens its page
            final FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
            // Polls until tile 6 shows the main_surprise name, which happens once the ad list has
            // loaded.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return text(tile(activity, 6), R.id.category_name).equals(activity.getString(R.string.main_surprise));
                }
            });
            // the tiles keep their counts, also in the expanded grid
            activity.findViewById(R.id.iv_rtl_arrow).performClick();
            StartApp.settle();
            // Expanding the grid leaves the counts in place: tile 0 still shows 2.
            assertEquals("2", text(tile(activity, 0), R.id.category_count));
            tile(activity, 6).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            // Clicking the promo tile starts an intent whose data is the ad's page URL.
            assertEquals("https://promo.example/page", open.getDataString());
            // a new main screen in the same process (a rotation, a reopening) shows the tile too
            final FileBrowserActivity again = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
            StartApp.settle();
            assertEquals(again.getString(R.string.main_surprise), text(tile(again, 6), R.id.category_name));
            // The new activity shows the promo tile and keeps tile 0's count.
            assertEquals("2", text(tile(again, 0), R.id.category_count));
        }
    }
}
