/*
 * Runs FileBrowserActivity with native graphics through the StartApp helper. storage() builds a
 * small tree in a temporary folder, and start() launches the activity on it and taps the home's
 * phone storage row. Each test then clicks rows, menu items or back, calls StartApp.settle to let
 * pending work finish, and reads the list's adapter, layout manager or visible texts.
 * FileCategoryStats.currentCategory is a static set before refreshUi to switch the list to a
 * category, and SdSlot supplies a second files directory for the SD card test.
 */
package com.obdarel.filemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.FileAdapter;
import com.obdarel.filemanager.adapter.TitledFileAdapter;
import com.obdarel.filemanager.fragment.PermissionFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.utils.FileInfo;
import com.ralrobex.spaceplus.Dialog.AntivirusOvertimeActivity;
import com.ralrobex.spaceplus.boost.BoostActivity;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileBrowserActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One day in milliseconds, used to date a.jpg three days back so the two pictures fall under
     * different day titles.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** A storage folder: two pictures taken on two days, two documents and a note, a text file at the root. */
    private File storage() throws IOException {
        // Creates a fresh "storage" folder under the rule's root. A second storage() call in the
        // same test would fail, because newFolder throws when the name already exists.
        File root = tmp.newFolder("storage");
        long now = System.currentTimeMillis();
        write(root, "Pictures/a.jpg", now - 3 * DAY);
        write(root, "Pictures/b.png", now);
        write(root, "Documents/notes.txt", now);
        write(root, "Documents/report.pdf", now);
        write(root, "Documents/plan.docx", now);
        write(root, "readme.txt", now);
        return root;
    }

    private static void write(File root, String path, long time) throws IOException {
        // Delegates to FileOperationsTest.write, passing the relative path twice together with the
        // modification time.
        FileOperationsTest.write(root, path, path, time);
    }

    private FileBrowserActivity start() throws Exception {
        FileBrowserActivity activity = (FileBrowserActivity) StartApp.start(storage(), FileBrowserActivity.class.getName());
        activity.findViewById(R.id.phone_storage_container).performClick(); // the home's phone storage row
        StartApp.settle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.list_view);
    }

    private static View row(Activity activity, String name) {
        // Only rows that are laid out are children, so a name far down an unscrolled list would
        // not be found.
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.file_item_name);
            // Children without a file_item_name view, such as title rows, are skipped.
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every visible text, so a mismatch shows what the screen held.
        throw new AssertionError(name + " not shown in " + StartApp.visibleTexts(list));
    }

    @Test
    public void startCommandShowsThePhoneStorageAndWritesItsPicture() throws Exception {
        FileBrowserActivity activity = start();
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Documents", "Pictures", "readme.txt")));
        // The first visible text is the storage page's title in capitals.
        assertEquals("PHONE STORAGE", texts.get(0));
        File png = new File(tmp.getRoot(), "start.png");
        StartApp.writePng(activity, png);
        // Only checks that more than 1000 bytes of PNG were written for the activity's picture.
        assertTrue(png.length() > 1000);
    }

    @Test
    public void picturesShowAsATitledFourColumnGridAndDocumentsAsAList() throws Exception {
        FileBrowserActivity activity = start();
        // The category is set on the static directly, and refreshUi rebuilds the list for it.
        FileCategoryStats.currentCategory = 0;
        activity.refreshUi();
        StartApp.settle();
        RecyclerView list = list(activity);
        TitledFileAdapter pictures = (TitledFileAdapter) list.getAdapter();
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        List<FileInfo> rows = pictures.getFileList();
        // Two pictures from two days give four rows, a title then a picture for each day, with the
        // newest day first.
        assertEquals(4, rows.size());
        assertTrue(rows.get(0).getFileIsTitle());
        assertEquals("b.png", rows.get(1).getFileName());
        assertTrue(rows.get(2).getFileIsTitle());
        assertEquals("a.jpg", rows.get(3).getFileName());
        // A title spans all 4 columns, while a picture takes one.
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Pictures"));

        // Category 7 lists only plan.docx and report.pdf, not notes.txt, and uses a plain linear
        // layout instead of a grid.
        FileCategoryStats.currentCategory = 7;
        activity.refreshUi();
        StartApp.settle();
        FileAdapter documents = (FileAdapter) list(activity).getAdapter();
        assertFalse(list(activity).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, documents.getItemCount());
        row(activity, "plan.docx");
        row(activity, "report.pdf");
    }

    @Test
    public void aFolderOpensFromTheListAndTheBackKeyClimbsBack() throws Exception {
        FileBrowserActivity activity = start();
        row(activity, "Documents").performClick();
        StartApp.settle();
        row(activity, "notes.txt");
        // Documents holds three entries, notes.txt among them.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        activity.onBackPressed();
        StartApp.settle();
        row(activity, "Documents");
        // The first back from the storage root keeps the activity open; only the next one finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLongPressSelectsAndBackLeavesTheSelectionBeforeClimbing() throws Exception {
        FileBrowserActivity activity = start();
        row(activity, "Documents").performClick();
        StartApp.settle();
        row(activity, "notes.txt").performLongClick();
        StartApp.settle();
        TextView title = (TextView) activity.findViewById(R.id.browser_title);
        // A long press starts selection with one item, and a plain click afterwards adds to it
        // instead of opening the file.
        assertEquals("1 selected", title.getText().toString());
        row(activity, "report.pdf").performClick();
        assertEquals("2 selected", title.getText().toString());
        // The first back only clears the selection, leaving Documents shown and app.mode at 1. The
        // second back climbs to the storage root.
        activity.onBackPressed();
        StartApp.settle();
        row(activity, "notes.txt");
        assertEquals(1, activity.app.mode);
        activity.onBackPressed();
        StartApp.settle();
        row(activity, "Documents");
    }

    @Test
    public void thePathBarOpensTheFolderOfTheTappedSegment() throws Exception {
        File storage = storage();
        // A deeper folder is added so the path bar has more segments. This test builds its own
        // storage to include it.
        write(storage, "Documents/old/2019/tax.pdf", System.currentTimeMillis());
        FileBrowserActivity activity = (FileBrowserActivity) StartApp.start(storage, FileBrowserActivity.class.getName());
        activity.findViewById(R.id.phone_storage_container).performClick();
        StartApp.settle();
        row(activity, "Documents").performClick();
        StartApp.settle();
        row(activity, "old").performClick();
        StartApp.settle();
        row(activity, "2019").performClick();
        StartApp.settle();
        row(activity, "tax.pdf");
        RecyclerView bar = (RecyclerView) activity.findViewById(R.id.browser_path_bar);
        // Five segments at this depth. onPathClick(2) opens Documents, as notes.txt and the
        // selectedPath suffix confirm.
        assertEquals(5, bar.getAdapter().getItemCount());
        activity.onPathClick(2);
        StartApp.settle();
        row(activity, "notes.txt");
        assertTrue(activity.app.selectedPath.endsWith("/Documents"));
    }

    @Test
    public void aPictureGoneFromTheDiskIsDroppedWithAToastWhenTapped() throws Exception {
        FileBrowserActivity activity = start();
        FileCategoryStats.currentCategory = 0;
        activity.refreshUi();
        StartApp.settle();
        RecyclerView list = list(activity);
        // Item 1 is b.png, the newest picture right after the first title, and its file is deleted
        // without the adapter knowing.
        FileInfo gone = ((TitledFileAdapter) list.getAdapter()).getItem(1);
        assertTrue(gone.getFile().delete());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        StartApp.settle();
        assertEquals("b.png no longer exists", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Tapping it drops the entry: four rows become two, because its day's title goes with it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aFileOpenedHandsItsMediaUriToTheSystem() throws Exception {
        FileBrowserActivity activity = start();
        row(activity, "readme.txt").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().startsWith("content://media/external/file/"));
    }

    @Test
    public void theGridViewModeIsChosenFromTheToolbarAndRemembered() throws Exception {
        FileBrowserActivity activity = start();
        activity.findViewById(R.id.browser_view_btn).performClick();
        // The view button opens a popup whose content is a ListView; item 1 chooses the grid.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.performItemClick(null, 1, 1);
        StartApp.settle();
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
        row(activity, "Documents");

        // A new activity built afterwards also shows a grid, so the choice outlives the first
        // activity.
        FileBrowserActivity again = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        again.findViewById(R.id.phone_storage_container).performClick();
        StartApp.settle();
        assertTrue(list(again).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void theMenuStartsJunkCleanBoostTheQuickToolsBarAndSettings() throws Exception {
        FileBrowserActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.browser_menu_junk);
        assertEquals(JunkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.browser_menu_boost);
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        // Boost is started with "mem_pre" passed as the string "10".
        assertEquals("10", boost.getStringExtra("mem_pre"));
        shadowOf(activity).clickMenuItem(R.id.browser_menu_quick_bar);
        assertEquals(QuickNotifyBarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.browser_menu_settings);
        // Settings starts the class named by FileBrowserActivity.SETTING_ACTIVITY.
        assertEquals(FileBrowserActivity.SETTING_ACTIVITY, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionTheWelcomeShowsARefusalTheDeniedStateAndExitLeaves() {
        // Without storage permission the welcome title shows and the file list view does not exist
        // at all.
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        View welcome = activity.findViewById(R.id.permission_welcome_title);
        assertTrue(welcome.isShown());
        assertFalse(activity.findViewById(R.id.permission_deny_title).isShown());
        assertNull(activity.findViewById(R.id.list_view));

        // Both permissions denied, -1 being PackageManager.PERMISSION_DENIED, for request code
        // 10003 switch the screen to the denied state with its option buttons.
        activity.onRequestPermissionsResult(10003, FileBaseActivity.STORAGE_PERMISSIONS, new int[]{-1, -1});
        assertTrue(activity.findViewById(R.id.permission_deny_title).isShown());
        assertTrue(activity.findViewById(R.id.permission_option_btn_container).isShown());
        activity.findViewById(R.id.permission_setting_exit).performClick();
        assertTrue(activity.isFinishing());

        // A later activity opens straight in the denied state with PermissionFragment as its
        // content, so the refusal is remembered.
        FileBrowserActivity next = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        assertTrue(next.findViewById(R.id.permission_deny_title).isShown());
        assertTrue(next.getContentFragment() instanceof PermissionFragment);
    }

    @Test
    public void aNoticeDialogsScanButtonOpensTheMainScreen() {
        Activity dialog = Robolectric.buildActivity(AntivirusOvertimeActivity.class,
                new Intent().putExtra("overtime", "3")).setup().get();
        dialog.findViewById(com.ralrobex.base.R.id.scan_btn).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is opened with "NotiftId" set to 1002.
        assertEquals(1002, main.getIntExtra("NotiftId", 0));
    }

    /** A device with an SD card slot: the app's folder on the card follows the phone's. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SdSlot extends ShadowContextImpl {
        /**
         * Static, so the test can set the card folder before the activity asks for files
         * directories.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The second entry is the app's files folder on the card, which makes the card appear
            // as a second storage.
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/com.obdarel.filemanager/files")};
        }
    }

    @Test
    @Config(shadows = SdSlot.class)
    public void anSdCardMountedOrRemovedWhileTheHomeIsUpShowsOrHidesItsRow() throws Exception {
        SdSlot.card = tmp.newFolder("sdcard1");
        // The card starts unmounted, so the home's SD row stays hidden.
        ShadowEnvironment.setExternalStorageState(SdSlot.card, Environment.MEDIA_UNMOUNTED);
        Activity activity = StartApp.start(storage(), FileBrowserActivity.class.getName());
        View sdRow = activity.findViewById(R.id.sd_storage_container);
        assertFalse(sdRow.isShown());
        ShadowEnvironment.setExternalStorageState(SdSlot.card, Environment.MEDIA_MOUNTED);
        // Changing the state alone does not update the screen; the mount broadcast makes the open
        // home show the row, and the unmount broadcast hides it again.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(SdSlot.card)));
        StartApp.settle();
        assertTrue(sdRow.isShown());
        ShadowEnvironment.setExternalStorageState(SdSlot.card, Environment.MEDIA_UNMOUNTED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(SdSlot.card)));
        StartApp.settle();
        assertFalse(sdRow.isShown());
    }
}
