/*
 * Drives the main file-browser screen through Robolectric and checks the files on disk and the
 * rows the list shows after each user action: copy and move, search, delete, rename, new folder,
 * details, share, favourites, sort, select all, private marking, shortcuts, zipping and
 * extracting. Each test calls start() first, which writes a fixed tree under a temporary folder,
 * launches the activity and enters the phone storage. The helpers then act the way a user does
 * (open a folder, select rows, tap a bar button or a more-menu row, answer a dialog) and settle
 * the looper after each step. Assertions read back through storage() and shown(), so the steps
 * must run in the order the tests give.
 */
package com.obdarel.filemanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.FileAdapter;
import com.obdarel.filemanager.archive.ArchiveTaskRunner;
import com.obdarel.filemanager.archive.ArchiveTest;
import com.obdarel.filemanager.archive.CompressTask;
import com.obdarel.filemanager.dialog.AlertDialogFragment;
import com.obdarel.filemanager.fragment.CategoryFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.PrivacyModeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file operations of the main screen: its floating buttons, bottom bar, more menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileOperationsTest {

    /**
     * A fresh temporary folder for each test, so the files written by one test never reach the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by start() and replaced in the shortcut test by an activity launched from a pinned
     * intent; every helper reads it.
     */
    private FileBrowserActivity activity;

    /** Docs (a.txt, b.txt, c.txt), Dest (empty but for keep.txt), Sort (a.txt, b.pdf, c.doc of three sizes and days). */
    private void start() throws Exception {
        // The tests later check these files through storage(), which resolves against
        // Environment's external storage directory, so they depend on start() making this root
        // that storage.
        File root = tmp.newFolder("storage");
        long now = System.currentTimeMillis();
        write(root, "Docs/a.txt", "a", now);
        write(root, "Docs/b.txt", "bb", now);
        write(root, "Docs/c.txt", "ccc", now);
        write(root, "Dest/keep.txt", "k", now);
        // The Sort files differ in size (2, 1 and 3 bytes) and age (three days, zero days and one
        // day back, at 86400000 ms a day), so every sort option gives a different order.
        write(root, "Sort/a.txt", "aa", now - 3 * 86400000L);
        write(root, "Sort/b.pdf", "b", now);
        write(root, "Sort/c.doc", "ccc", now - 86400000L);
        // Only after the phone storage row is tapped and the looper settled does the activity show
        // a folder list that open() can replace.
        activity = (FileBrowserActivity) StartApp.start(root, FileBrowserActivity.class.getName());
        activity.findViewById(R.id.phone_storage_container).performClick(); // the home's phone storage row
        StartApp.settle();
    }

    /**
     * Package-visible and static, so it needs no activity.
     */
    static void write(File root, String path, String text, long time) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        // The time is set only after the writer is closed, because the write itself would
        // otherwise replace the modified time.
        file.setLastModified(time);
    }

    private static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private void open(String folder) throws Exception {
        // The first list that shows is not always the requested one, so the wait below checks the
        // parent of the first shown file against the folder's path. An empty list compares as null
        // and keeps waiting all 20 rounds. One more settle follows in every case.
        activity.currentFragment.refreshList(storage(folder).getAbsolutePath(), -1, 1, 1, false, false);
        for (int wait = 0; wait < 20 && !storage(folder).getAbsolutePath().equals(activity.app.fileManager.getShowFileList()
                .isEmpty() ? null : activity.app.fileManager.getShowFileList().get(0).getFile().getParent()); wait++) {
            StartApp.settle();
        }
        StartApp.settle();
    }

    /**
     * Sorted copy for checks that must not depend on the list's sort order.
     */
    private List<String> sortedShown() {
        List<String> names = shown();
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * Names in adapter order, for the checks where position matters (sort, search results, the
     * first row after creating a folder).
     */
    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        FileAdapter adapter = (FileAdapter) ((RecyclerView) activity.findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getFileName());
        }
        return names;
    }

    /** Long-presses the row of the first name (the select mode starts), taps the others. */
    private void select(String... names) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        for (String name : names) {
            int position = shown().indexOf(name);
            // Once the mode is 2, as after the first long press, a plain tap adds a row to the
            // selection. Before that, a tap would open the item instead.
            if (activity.app.mode == 2) {
                activity.currentFragment.onFileItemClick(list, position);
            } else {
                // Needs a bound view holder at that position, so the name must be among the rows
                // laid out on screen.
                list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
            }
            StartApp.settle();
        }
    }

    /**
     * Every tap is followed by a settle, so the dialogs, popups and list refreshes it triggers
     * exist before the next step looks for them.
     */
    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        StartApp.settle();
    }

    /** Opens the bottom bar's more menu and taps its row. */
    private void more(int row) throws Exception {
        // The menu opens as a popup window, so its rows are found in the latest popup's content
        // view and not in the activity.
        click(R.id.ll_bottom_more);
        ((android.view.View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .findViewById(row).performClick();
        StartApp.settle();
    }

    /**
     * Loops until the home category screen is shown and never ends if back cannot reach it.
     */
    private void home() throws Exception {
        while (!(activity.getContentFragment() instanceof CategoryFragment)) {
            activity.onBackPressed();
            StartApp.settle();
        }
    }

    /**
     * Acts on whichever dialog opened last, so the call must come right after the step that shows
     * it.
     */
    private static void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        StartApp.settle();
    }

    /** Types name into the shown edit dialog and taps its done button. */
    private void type(String name) throws Exception {
        // Rename and create folder share the edit dialog class under different tags. The rename
        // tag wins when both are present.
        AlertDialogFragment.EditTextDialogFragment dialog = (AlertDialogFragment.EditTextDialogFragment)
                activity.getFragmentManager().findFragmentByTag(activity.getFragmentManager().findFragmentByTag("RenameDialogTag") != null
                        ? "RenameDialogTag" : "CreateFolderDialogTag");
        dialog.getEditText().setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void copyAndCutPasteIntoAnotherFolder() throws Exception {
        start();
        open("Docs");
        select("a.txt", "b.txt");
        click(R.id.ll_bottom_copy);
        open("Dest");
        click(R.id.float_action_paste);
        // A paste hides the floating actions again.
        assertEquals(View.GONE, activity.findViewById(R.id.multiple_actions).getVisibility());
        assertTrue(storage("Docs/a.txt").exists() && storage("Docs/b.txt").exists());
        assertTrue(storage("Dest/a.txt").exists() && storage("Dest/b.txt").exists());
        assertEquals(Arrays.asList("a.txt", "b.txt", "keep.txt"), sortedShown());

        open("Docs");
        select("c.txt");
        click(R.id.ll_bottom_move);
        open("Dest");
        click(R.id.float_action_paste);
        assertFalse(storage("Docs/c.txt").exists());
        // The moved file keeps its contents.
        assertEquals("ccc", new String(java.nio.file.Files.readAllBytes(storage("Dest/c.txt").toPath())));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "keep.txt"), sortedShown());
    }

    @Test
    public void copyWaitsThroughTheHomeAndPastesIntoAFolderOfThePhoneRow() throws Exception {
        start();
        open("Docs");
        select("a.txt");
        click(R.id.ll_bottom_copy);
        home();
        // This is the first step that makes the app wait: the pending copy survives the home, and
        // the mode check right after reads 6.
        FileCategoryStats.currentCategory = FileCategoryStats.FAVOURITES; // a category list keeps the copy waiting
        activity.refreshUi();
        StartApp.settle();
        assertEquals(6, activity.app.mode);
        activity.onBackPressed();
        StartApp.settle();
        click(R.id.phone_storage_container);
        open("Dest");
        // The paste button is still offered after going through the home and back into a folder.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiple_actions).getVisibility());
        click(R.id.float_action_paste);
        assertTrue(storage("Docs/a.txt").exists() && storage("Dest/a.txt").exists());
        assertEquals(Arrays.asList("a.txt", "keep.txt"), sortedShown());
    }

    /** Types query into the bar's search field (opened by its button) and searches. */
    private void search(String query) throws Exception {
        EditText edit = (EditText) activity.findViewById(R.id.browser_search_edit);
        if (edit.getVisibility() != View.VISIBLE) {
            click(R.id.browser_search_btn);
        }
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits up to 20 settles while the progress view is visible. A search that finishes before
        // the first check returns at once.
        for (int wait = 0; wait < 20 && activity.findViewById(R.id.browser_progress).getVisibility() == View.VISIBLE; wait++) {
            StartApp.settle();
        }
    }

    @Test
    public void searchByNameUnderTheShownFolderOrFromTheHomeAndBackLeavesIt() throws Exception {
        start();
        open("Sort");
        // An upper-case query still finds a.txt, so names match whatever their case. Neither b.pdf
        // nor c.doc contains "a.t".
        search("A.T");
        assertEquals(Arrays.asList("a.txt"), shown());
        assertEquals(storage("Sort/a.txt"), activity.app.searchResults.get(0).getFile());
        search("zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_no_search_result).getVisibility());
        activity.onBackPressed();
        StartApp.settle();
        // Back from a search with no result drops the empty-result view and brings back the
        // folder's full list.
        assertEquals(View.GONE, activity.findViewById(R.id.list_no_search_result).getVisibility());
        assertEquals(Arrays.asList("a.txt", "b.pdf", "c.doc"), sortedShown());
        // Two presses step back out to the home. From there a search covers the whole storage,
        // which is why it finds both Docs/a.txt and Sort/a.txt.
        activity.onBackPressed();
        activity.onBackPressed();
        StartApp.settle();
        search("a.t");
        assertEquals(3, activity.app.mode);
        assertEquals(Arrays.asList("a.txt", "a.txt"), shown());
        activity.onBackPressed();
        StartApp.settle();
        assertTrue(activity.getContentFragment() instanceof CategoryFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_search_btn).getVisibility());
        search("b.p");
        assertEquals(Arrays.asList("b.pdf"), shown());
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheFiles() throws Exception {
        start();
        open("Docs");
        select("a.txt", "b.txt");
        click(R.id.ll_bottom_delete);
        // Cancel deletes nothing and leaves the selection for the second attempt.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(storage("Docs/a.txt").exists());
        click(R.id.ll_bottom_delete);
        assertEquals("Delete the selected items?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(storage("Docs/a.txt").exists() || storage("Docs/b.txt").exists());
        assertEquals(Arrays.asList("c.txt"), shown());
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameAndCreateFolderKeepsItsRules() throws Exception {
        start();
        open("Docs");
        select("a.txt");
        more(R.id.fileops_more_rename);
        // A name of only spaces counts as empty.
        type("  ");
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        more(R.id.fileops_more_rename);
        type("b.txt");
        assertEquals("A file or folder of that name already exists", ShadowToast.getTextOfLatestToast());
        // A name already taken leaves the original file in place.
        assertTrue(storage("Docs/a.txt").exists());
        more(R.id.fileops_more_rename);
        type("d.txt");
        assertFalse(storage("Docs/a.txt").exists());
        assertEquals(Arrays.asList("b.txt", "c.txt", "d.txt"), sortedShown());

        // Each create-folder attempt starts from a fresh selection, because the more menu is
        // reached through a selected row.
        select("b.txt");
        more(R.id.fileops_more_create_folder);
        // The name is sized so that the folder path, the separator and the name come to 256
        // characters. For example, a 40-character Docs path gives 215 x's, and 40 + 1 + 215 = 256,
        // one past 255.
        type(new String(new char[255 - storage("Docs").getAbsolutePath().length()]).replace('\0', 'x'));
        assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
        select("b.txt");
        more(R.id.fileops_more_create_folder);
        type("c.txt");
        assertEquals("A file or folder of that name already exists", ShadowToast.getTextOfLatestToast());
        select("b.txt");
        more(R.id.fileops_more_create_folder);
        type("Notes");
        assertTrue(storage("Docs/Notes").isDirectory());
        // The new folder is listed before the files.
        assertEquals("Notes", shown().get(0));
    }

    @Test
    public void detailsShareFavouriteSortAndSelectAll() throws Exception {
        start();
        open("Sort");
        select("c.doc");
        more(R.id.fileops_more_detail);
        String detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Size 3 is the three bytes of "ccc" written for c.doc.
        assertTrue(detail, detail.startsWith("Name: c.doc\nSize: 3") && detail.contains("Folder: " + storage("Sort").getAbsolutePath())
                && detail.contains("Modified: "));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(R.id.ll_bottom_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a media content URI, not a file path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/file/"));

        more(R.id.fileops_more_favorite);
        // The file just added is checked in the favourites category.
        FileCategoryStats.currentCategory = FileCategoryStats.FAVOURITES;
        activity.refreshUi();
        StartApp.settle();
        assertEquals(Arrays.asList("c.doc"), shown());
        select("c.doc");
        more(R.id.fileops_more_favorite); // in the favourites list: remove from favourites
        activity.refreshUi();
        StartApp.settle();
        assertTrue(shown().isEmpty());

        open("Sort");
        // Option 0 sorts by name, option 1 puts the newest first (b.pdf today, a.txt three days
        // back), option 2 puts the largest first (3, 2, 1 bytes), and option 3 sorts by extension
        // (doc, pdf, txt).
        String[][] orders = {{"a.txt", "b.pdf", "c.doc"}, {"b.pdf", "c.doc", "a.txt"}, {"c.doc", "a.txt", "b.pdf"},
                {"c.doc", "b.pdf", "a.txt"}};
        for (int i = 0; i < orders.length; i++) {
            click(R.id.browser_sort_btn);
            ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            options.performItemClick(null, i, i);
            // The re-sort can land after a few settles, so the loop waits up to 20 for the
            // expected order before the assert.
            for (int wait = 0; wait < 20 && !shown().equals(Arrays.asList(orders[i])); wait++) {
                StartApp.settle();
            }
            assertEquals(Arrays.asList(orders[i]), shown());
        }

        select("a.txt");
        more(R.id.fileops_more_select_all);
        // Select all from a one-row selection takes all three Sort files.
        assertEquals(3, activity.fileBrowser.getSelectedPaths().size());
        more(R.id.fileops_more_unselect_all);
        assertEquals(0, activity.fileBrowser.getSelectedPaths().size());
    }

    @Test
    public void privateMarksTheSelectionAndAShortcutOpensTheFolder() throws Exception {
        start();
        open("Docs");
        select("a.txt");
        click(R.id.float_action_private);
        PrivacyModeHelper privacy = PrivacyModeHelper.getInstance(activity);
        assertTrue(privacy.isPrivateFile(activity.getPackageName(), storage("Docs/a.txt").getAbsolutePath()));
        // Only the selected file is marked private.
        assertFalse(privacy.isPrivateFile(activity.getPackageName(), storage("Docs/b.txt").getAbsolutePath()));

        select("b.txt");
        more(R.id.fileops_more_shortcut);
        // Back leaves Docs, so the parent's list with the Docs row is shown for the folder
        // shortcut.
        activity.onBackPressed();
        StartApp.settle();
        select("Docs");
        more(R.id.fileops_more_shortcut);
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        // The pinned list has no fixed order, so the file shortcut is found by its label.
        int file = pinned.get(0).getShortLabel().toString().equals("b.txt") ? 0 : 1;
        assertTrue(pinned.get(file).getIntent().getData().toString().startsWith("content://media/external/file/"));
        assertEquals("Docs", pinned.get(1 - file).getShortLabel().toString());
        // A new activity built from the folder shortcut's intent must open straight into Docs.
        activity = Robolectric.buildActivity(FileBrowserActivity.class, pinned.get(1 - file).getIntent()).setup().get();
        StartApp.settle();
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), sortedShown());
    }

    @Test
    public void zipFromTheListHoldsTwoFilesAndAFolderAndShowsTheResult() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // Box is written after start(), straight into the storage directory, so no earlier list
        // holds it.
        write(Environment.getExternalStorageDirectory(), "Box/x.txt", "x", now);
        write(Environment.getExternalStorageDirectory(), "Box/y.txt", "y", now);
        write(Environment.getExternalStorageDirectory(), "Box/Inner/z.txt", "z", now);
        open("Box");
        select("x.txt", "y.txt", "Inner");
        click(R.id.float_action_archive);
        // Compressing ends by starting the compress-and-extract activity with the result extra.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CompressAndExtractActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("compress_succeed", result.getStringExtra(ArchiveTaskRunner.EXTRA_RESULT));
        // The archive is created inside the shown folder and named after it.
        ZipFile zip = new ZipFile(storage("Box/Box.zip"));
        List<String> entries = new ArrayList<String>();
        for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
            entries.add(entry.getName());
        }
        zip.close();
        // The folder's file keeps its path under Inner, so the folder goes in as a tree and not as
        // a flat entry.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("x.txt", "y.txt", "Inner/z.txt")));
        assertTrue(shown().contains("Box.zip"));
        home();
        // The home's category row at adapter position 4, held as archives, counts the new Box.zip.
        View archives = ((RecyclerView) activity.findViewById(R.id.category_recyclerview)).findViewHolderForAdapterPosition(4).itemView;
        assertEquals("1", ((TextView) archives.findViewById(R.id.category_count)).getText().toString());
    }

    @Test
    public void extractInTheMoreMenuOfOneArchiveUnpacksAZipRarOr7zIntoAFolderOfTheList() throws Exception {
        start();
        storage("Arc").mkdirs();
        // A zip with a single one-byte entry, in.txt holding z.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(storage("Arc/z.zip")));
        zip.putNextEntry(new ZipEntry("in.txt"));
        zip.write('z');
        zip.close();
        // A rar with one entry, in.txt, which the check below expects to hold r.
        java.nio.file.Files.write(storage("Arc/r.rar").toPath(), ArchiveTest.rar("in.txt", "r"));
        // The app's own compressor packs Docs/c.txt into s.7z. The assert needs both the preparing
        // and the compressing step to succeed.
        CompressTask seven = CompressTask.create(2);
        assertTrue(seven.prepareFileInfos(Arrays.asList(new FileInfo(activity.app, storage("Docs/c.txt"))),
                storage("Arc/s.7z").getPath()) && seven.compress());
        open("Arc");
        select("r.rar", "s.7z");
        // With two archives selected, the extract row is hidden, so extracting works on one
        // archive at a time.
        assertEquals(View.GONE, activity.createMoreMenu().findViewById(R.id.extract_item).getVisibility());
        // Back ends the two-item selection, so each archive below starts its own selection with a
        // long press.
        activity.onBackPressed();
        StartApp.settle();
        // Each archive unpacks into a folder of the same list named after it without its
        // extension: z, r and s.
        for (String archive : new String[] {"z.zip", "r.rar", "s.7z"}) {
            select(archive);
            more(R.id.extract_item);
        }
        assertEquals("z", new String(java.nio.file.Files.readAllBytes(storage("Arc/z/in.txt").toPath())));
        assertEquals("r", new String(java.nio.file.Files.readAllBytes(storage("Arc/r/in.txt").toPath())));
        assertEquals("ccc", new String(java.nio.file.Files.readAllBytes(storage("Arc/s/c.txt").toPath())));
        assertTrue(shown().containsAll(Arrays.asList("z", "r", "s")));
    }
}
