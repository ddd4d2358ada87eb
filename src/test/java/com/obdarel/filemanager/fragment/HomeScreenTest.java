package com.obdarel.filemanager.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.DocumentAnalyzeActivity;
import com.obdarel.filemanager.activity.FileBrowserActivity;
import com.obdarel.filemanager.activity.FileSafeActivity;
import com.obdarel.filemanager.adapter.TitledFileAdapter;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.stub.TclCloudsServer;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home page: CategoryFragment in FileBrowserActivity, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileBrowserActivity start() throws Exception {
        File root = tmp.newFolder("storage");
        for (String path : new String[] {"Pictures/a.jpg", "Pictures/b.png", "Music/song.mp3", "Download/doc.pdf"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }
        return (FileBrowserActivity) StartApp.start(root, FileBrowserActivity.class.getName());
    }

    private static RecyclerView grid(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.category_recyclerview);
    }

    private static View tile(android.app.Activity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String startedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTilesCountsAndStorageShortcutsOpenTheirScreensAndImagesItsList() throws Exception {
        FileBrowserActivity activity = start();
        assertEquals(8, grid(activity).getAdapter().getItemCount());
        assertEquals("Pictures", text(tile(activity, 0), R.id.category_name));
        assertEquals("2", text(tile(activity, 0), R.id.category_count));
        assertEquals("1", text(tile(activity, 2), R.id.category_count));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.phone_used_info_tv).contains("/"));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_phone_proportion).matches("\\d+%"));

        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        assertEquals(10, grid(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        assertEquals(8, grid(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.ll_junkfiles_container).performClick();
        assertEquals(JunkActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.ll_boost_container).performClick();
        assertEquals(BoostActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.ll_scan_container).performClick();
        assertEquals(DocumentAnalyzeActivity.class.getName(), startedClass(activity));

        tile(activity, 0).performClick();
        StartApp.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        assertEquals(3, ((TitledFileAdapter) list.getAdapter()).getFileList().size());
        activity.onBackPressed();
        assertTrue(grid(activity).isShown());
    }

    @Test
    public void firstRunShowsTheFourPageGuideUntilItsStartButton() throws Exception {
        FileBrowserActivity activity = start();
        View overlay = activity.findViewById(R.id.browser_overlay);
        ViewPager pages = (ViewPager) overlay.findViewById(R.id.guide_page);
        assertEquals(4, pages.getAdapter().getCount());
        View startButton = overlay.findViewById(R.id.start_project);
        assertFalse(startButton.isShown());
        pages.setCurrentItem(3);
        assertTrue(startButton.isShown());
        startButton.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        FileBrowserActivity again = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.guide_page) == null);
    }

    @Test
    public void withAnUpdateFlaggedTheHomeShowsTheUpdateDialog() throws Exception {
        start();
        FeatureSwitch.putBoolean("main_update_is_possess", true);
        FeatureSwitch.putInt("filemanager_upgrade_popup_frequency", 1);
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
    }

    /** The host's MediaStore has the vendor privacy column, so the private tile opens the private browser. */
    @Test
    public void thePrivateTileOpensThePrivateBrowserOnAPrivacyModeDevice() throws Exception {
        FileBrowserActivity activity = start();
        activity.findViewById(R.id.iv_rtl_arrow).performClick();
        StartApp.settle();
        tile(activity, 9).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obdarel.filemanager.action.lite.PRIVATEBROSWER", open.getAction());
        assertTrue(open.getBooleanExtra("isFirstEnter", false));
    }

    @Test
    public void cloudValuesAndThePromoAdListReachTheHome() throws Exception {
        File icon = tmp.newFile("promo.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(icon);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        try (TclCloudsServer server = new TclCloudsServer()) {
            server.prefs.put("filemanager_zhike_ad_open", 2);
            server.prefs.put("filemanager_upgrade_popup_frequency", 3);
            server.ads.add(new String[] {icon.getAbsolutePath(), "https://promo.example/page"});
            start();
            for (int i = 0; i < 250 && FeatureSwitch.getCloudInt(null, "filemanager_zhike_ad_open", 0) != 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(3, FeatureSwitch.getCloudInt(null, "filemanager_upgrade_popup_frequency", 0));
            // the next start of the home asks for the ad list, which names the promo tile's picture and page
            Robolectric.buildActivity(FileBrowserActivity.class).setup();
            for (int i = 0; i < 250 && !FileBrowserActivity.zhikeAdReady; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(icon.getAbsolutePath(), FileBrowserActivity.zhikeIconUrl);
            assertEquals("https://promo.example/page", FileBrowserActivity.zhikeTargetUrl);
        }
    }
}
