/*
 * Runs the space analyzer from its scan screen to the result screen and into each result list, and
 * also covers the idle-apps and recents pages. `layOut` writes a fixed set of files and installs
 * two fake apps. `analyze` then waits for all six scans, checks the total, and builds the result
 * screen from the intent the scan screen starts. The scans leave their results in lists on
 * `FileManagerApplication`, which the result cards and the `ScanResultActivity` lists read, and
 * which delete, move and uninstall change. `StorageStatsStub` supplies app sizes, and the junk
 * shortcut's singleton config is cleared after every test so that each test begins with fresh
 * settings.
 */
package com.obdarel.filemanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.RecentsAdapter;
import com.obdarel.filemanager.dialog.AlertDialogFragment;
import com.obdarel.filemanager.stub.StartApp;
import com.obdarel.filemanager.stub.StorageStatsStub;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.HomeRecommendConfig;
import com.ralrobex.spaceplus.boost.BoostActivity;
import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The space analyzer, its result lists, idle apps and the recents page, from their screens' start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageStatsStub.class)
public class SpaceAnalyzerTest {

    /**
     * One day in milliseconds, used to backdate file times and app usage.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * 600 × 1024 × 1024 bytes, which the analyzer shows as "600.00 MB", so sizes are counted in
     * powers of 1024.
     */
    private static final long BIG = 600L * 1024 * 1024;
    private static final String IDLE = "com.example.notes";
    private static final String BUSY = "com.example.chat";
    private File root;
    private long now;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void storage() throws IOException {
        root = Environment.getExternalStorageDirectory();
        now = System.currentTimeMillis();
    }

    /** HomeRecommendConfig (the junk shortcut) keeps this test's preferences; the next test has new ones. */
    @After
    public void forgetRecommendConfig() throws Exception {
        Field instance = HomeRecommendConfig.class.getDeclaredField("instance");
        // The static `instance` field is private, so reflection sets it to null, and the next test
        // then builds the config again from its own preferences.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private File write(String path, long bytes, long age) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        // setLength on a new file gives its full size without writing any bytes.
        out.setLength(bytes); // sparse: the 600 MB file takes no disk
        out.close();
        // The modified time is set after the file is closed, so that closing does not overwrite it
        // with the current time.
        file.setLastModified(now - age);
        return file;
    }

    /** Large, duplicate, recent, temporary/log and empty files; two apps, one unused for 45 days. */
    private void layOut() throws IOException {
        write("Movies/big.mp4", BIG, 30 * DAY);
        // Two song.mp3 files of the same size in different folders make the duplicate pair: 2 ×
        // 2048 bytes, shown as "4.00 KB".
        write("Download/song.mp3", 2048, 30 * DAY);
        write("Music/song.mp3", 2048, 30 * DAY);
        write("logs/app.log", 300, 30 * DAY);
        write("cache/x.tmp", 200, 30 * DAY);
        write("empty.txt", 0, 30 * DAY);
        new File(root, "EmptyFolder").mkdirs();
        // Modified one minute ago, so it is the only recently created file; everything else is 30
        // days old.
        write("Documents/new.txt", 100, 60 * 1000);
        install(IDLE, "Notes", 45 * DAY);
        install(BUSY, "Chat", 2 * DAY);
    }

    private void install(String pkg, String label, long unusedFor) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The uids differ by label length, 10005 for "Notes" and 10004 for "Chat", so the two fake
        // apps never share a uid.
        info.applicationInfo.uid = 10000 + label.length();
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity is what gives the package a launch intent; the uninstall test later
        // removes it.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Each app gets one yearly usage record whose last-used time is `now` minus `unusedFor`,
        // so one app is 45 days idle and the other 2 days.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder
                .newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 365 * DAY).setLastTimeStamp(now)
                .setLastTimeUsed(now - unusedFor).build());
    }

    private static void waitUntil(View view, int visibility) throws InterruptedException {
        // Gives up after 100 settles without failing; if a view never reaches the state, the
        // asserts that follow catch it.
        for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
            StartApp.settle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the six scans and opens the result screen they lead to. */
    private SpaceAnalyzerResultActivity analyze() throws Exception {
        DocumentAnalyzeActivity scan = (DocumentAnalyzeActivity) StartApp.start(null, DocumentAnalyzeActivity.class.getName());
        for (int id : new int[] {R.id.iv_large_files, R.id.iv_redundant_files, R.id.iv_recently_created_files,
                R.id.iv_idle_apps, R.id.iv_duplicate_files, R.id.iv_all_files}) {
            waitUntil(scan.findViewById(id), View.VISIBLE);
        }
        // Sums every non-empty file: BIG + 4096 + 300 + 200 + 100 = 629150296 bytes. The empty
        // file and the folder add nothing.
        assertEquals(FileUtils.sizeToStringPointTwo(scan, BIG + 2 * 2048 + 300 + 200 + 100),
                text(scan, R.id.document_analyze_cache_size));
        for (int id : new int[] {R.id.pb_large_files, R.id.pb_redundant_files, R.id.pb_recently_created_files,
                R.id.pb_idle_apps, R.id.pb_duplicate_files, R.id.pb_all_files}) {
            // Every progress bar must be gone, so all six scans have finished before the totals
            // are trusted.
            assertEquals(View.GONE, scan.findViewById(id).getVisibility());
        }
        // Two seconds of looper time let the scan screen's delayed step run, which starts the
        // result screen and finishes the scan screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SpaceAnalyzerResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scan.isFinishing());
        return Robolectric.buildActivity(SpaceAnalyzerResultActivity.class, next).setup().get();
    }

    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scaan_result_recyclerview);
        List<String> names = new ArrayList<String>();
        // Only attached children are read, so the rows that count are the ones laid out on the
        // default screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.scan_result_title)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scaan_result_recyclerview);
        // For repeated names such as the two song.mp3 rows, indexOf picks the first.
        return list.getChildAt(rows(activity).indexOf(name));
    }

    /** Taps a card of the result screen and starts the list it opens. */
    private static ScanResultActivity open(SpaceAnalyzerResultActivity result, int card) {
        result.findViewById(card).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    /** A back press as the device sends it: key down, then key up. */
    private static void back(Activity activity) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartApp.settle();
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        StartApp.settle();
    }

    /** Types a name into the move screen's create-folder dialog and presses Create. */
    private static void createFolder(ScanResultActivity activity, String name) throws InterruptedException {
        tap(activity, R.id.scan_result_create);
        AlertDialogFragment.EditTextDialogFragment dialog = (AlertDialogFragment.EditTextDialogFragment)
                activity.getFragmentManager().findFragmentByTag("CreateFolderDialogTag");
        // The name is typed into the dialog fragment's own field and the positive button of its
        // AlertDialog is pressed, as a user would.
        dialog.getEditText().setText(name);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    @Test
    public void sixScansFillTheirRowsAndTheResultScreenShowsTheUsageBarAndCards() throws Exception {
        layOut();
        SpaceAnalyzerResultActivity result = analyze();
        assertEquals("600.00 MB", text(result, R.id.tv_result_large_files));
        // Four redundant entries: the log, the tmp file, the empty file and the empty folder.
        assertEquals("4 items", text(result, R.id.tv_result_redundant_files));
        assertEquals("100 B", text(result, R.id.tv_result_created_files));
        // Only the app unused for 45 days counts as idle; the 2-day one does not.
        assertEquals("1 items", text(result, R.id.tv_result_idle_apps));
        assertEquals("4.00 KB", text(result, R.id.tv_result_duplicate_files));
        assertEquals("Videos:  600.00 MB", text(result, R.id.tv_space_analyzer_videos));
        assertEquals("Audio:  4.00 KB", text(result, R.id.tv_space_analyzer_audio));
        // one bar part per category; the free part takes what is left of 100
        LinearLayout bar = (LinearLayout) result.findViewById(R.id.ll_top_progressbar);
        float sum = 0;
        for (int i = 0; i < 12; i++) {
            float weight = ((LinearLayout.LayoutParams) bar.getChildAt(i).getLayoutParams()).weight;
            // Each part is 0 or at least 1, so a category that is non-zero but tiny still gets a
            // visible slice.
            assertTrue(weight == 0 || weight >= 1);
            sum += weight;
        }
        // The twelve weights add up to exactly 100.
        assertEquals(100f, sum, 0f);
        assertTrue(((LinearLayout.LayoutParams) bar.getChildAt(1).getLayoutParams()).weight >= 1);
    }

    @Test
    public void eachCardOpensItsListAndDeleteAndMoveActOnTheChosenFiles() throws Exception {
        layOut();
        SpaceAnalyzerResultActivity result = analyze();
        assertEquals(Arrays.asList("big.mp4"), rows(open(result, R.id.rl_analyzer_large_files)));
        ScanResultActivity duplicates = open(result, R.id.rl_analyzer_duplicate_files);
        assertEquals(Arrays.asList("song.mp3", "song.mp3"), rows(duplicates));
        row(duplicates, "song.mp3").performLongClick();
        duplicates.findViewById(R.id.scan_result_selector_all).performClick();
        // Select-all in the duplicate list shows the number chosen, 2, in the path text.
        assertEquals("2", text(duplicates, R.id.scan_result_path_text));
        ScanResultActivity redundant = open(result, R.id.rl_analyzer_redundant_files);
        assertTrue(rows(redundant).containsAll(Arrays.asList("app.log", "x.tmp", "empty.txt", "EmptyFolder")));

        // delete: long-press a row, delete, confirm
        row(redundant, "x.tmp").performLongClick();
        redundant.findViewById(R.id.scan_bottom_delete).performClick();
        StartApp.settle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(new File(root, "cache/x.tmp").exists());
        assertFalse(rows(redundant).contains("x.tmp"));
        assertTrue(rows(redundant).contains("app.log"));
        // Deleting also removes the entry from the application's redundant list, so it drops from
        // 4 to 3.
        assertEquals(3, FileManagerApplication.getInstance().redundantFiles.size());

        // move: long-press, move, pick the phone storage's Music folder, paste
        ScanResultActivity created = open(result, R.id.rl_analyzer_created_files);
        assertEquals(Arrays.asList("new.txt"), rows(created));
        row(created, "new.txt").performLongClick();
        created.findViewById(R.id.scan_bottom_move).performClick();
        StartApp.settle();
        // In move mode the list shows phone folders; tapping Music opens it as the target before
        // paste.
        row(created, "Music").performClick();
        StartApp.settle();
        created.findViewById(R.id.floating_action_button).performClick();
        StartApp.settle();
        assertTrue(new File(root, "Music/new.txt").exists());
        assertFalse(new File(root, "Documents/new.txt").exists());
        // After paste the list shows the Music folder, now holding both the moved new.txt and
        // song.mp3.
        assertTrue(rows(created).containsAll(Arrays.asList("new.txt", "song.mp3")));
        // The moved file leaves the recent-files result, and since it was the only one the list is
        // empty.
        assertTrue(FileManagerApplication.getInstance().recentFiles.isEmpty());
        // the moved file is no longer chosen: a long press chooses just the pressed row
        row(created, "song.mp3").performLongClick();
        assertEquals("1", text(created, R.id.scan_result_path_text));
    }

    @Test
    @Config(shadows = FileBrowserActivityTest.SdSlot.class)
    public void detailThenMoveModesCreateFolderRulesStorageSwitchAndBackStepByStep() throws Exception {
        File card = tmp.newFolder("sdcard1");
        // The SD slot shadow reports this temporary folder as the card.
        FileBrowserActivityTest.SdSlot.card = card;
        new File(card, "DCIM/Camera").mkdirs();
        // The card stays unmounted during the scans so they cover only the phone storage, and is
        // mounted right after for the move screen.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED); // not during the scans
        layOut();
        SpaceAnalyzerResultActivity result = analyze();
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ScanResultActivity created = open(result, R.id.rl_analyzer_created_files);
        File file = new File(root, "Documents/new.txt");

        row(created, "new.txt").performLongClick();
        tap(created, R.id.scan_bottom_detail);
        // The expected time uses a medium date with a short time, formatted from the file's own
        // modified time.
        assertEquals("Name: new.txt\nSize: 100 B\nFolder: " + file.getParent() + "\nModified: "
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(file.lastModified()))
                + "\nPermissions: Readable & Writable",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        back(created); // leaves the selection
        // Back with a selection only clears the selection: the title returns and the screen stays
        // open.
        assertEquals("Recently created files", text(created, R.id.scan_result_path_text));
        assertFalse(created.isFinishing());

        row(created, "new.txt").performLongClick();
        tap(created, R.id.scan_bottom_move);
        assertEquals("Move to", text(created, R.id.scan_result_path_text));
        assertTrue(rows(created).containsAll(Arrays.asList("Music", "Documents")));
        // the rule counts UTF-8 bytes of the whole path: 254 may be made, 255 (254 characters) may not
        int room = 254 - (root.getAbsolutePath() + "/").getBytes("UTF-8").length;
        String longest = new String(new char[room]).replace('\0', 'a');
        // Dropping one 'a' and adding 'é', which takes 2 bytes in UTF-8, keeps the same number of
        // characters but makes the path one byte longer, 255, so the name is refused.
        createFolder(created, longest.substring(1) + "\u00e9");
        assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
        createFolder(created, "Music");
        assertEquals(created.getString(R.string.already_exists, "Music"), ShadowToast.getTextOfLatestToast());
        createFolder(created, longest);
        assertTrue(new File(root, longest).isDirectory());
        // The new folder's row is tinted with the name background colour.
        assertEquals(created.getResources().getColor(R.color.gird_item_name_bg),
                ((ColorDrawable) row(created, longest).findViewById(R.id.item_top).getBackground()).getColor());

        // the SD card, a folder on it, the phone again, then the card resumes in that folder
        tap(created, R.id.sd_ll_fragment);
        // The card shows its one top folder, DCIM.
        assertEquals(Arrays.asList("DCIM"), rows(created));
        row(created, "DCIM").performClick();
        StartApp.settle();
        assertEquals(Arrays.asList("Camera"), rows(created));
        tap(created, R.id.phone_ll_fragment);
        assertTrue(rows(created).contains("Music"));
        // Going back to the card resumes in Camera, so each storage keeps its own current folder.
        tap(created, R.id.sd_ll_fragment);
        assertEquals(Arrays.asList("Camera"), rows(created));
        back(created); // up one folder
        assertEquals(Arrays.asList("DCIM"), rows(created));
        // Back at the card's root leaves move mode instead of going up, and the create button is
        // hidden again.
        back(created); // at the card's root: out of move mode, the scan list again
        assertEquals(Arrays.asList("new.txt"), rows(created));
        assertEquals("Recently created files", text(created, R.id.scan_result_path_text));
        assertEquals(View.GONE, created.findViewById(R.id.scan_result_create).getVisibility());
        assertFalse(created.isFinishing());
        back(created);
        // With no mode left to leave, a third back finishes the screen.
        assertTrue(created.isFinishing());
    }

    @Test
    public void deletingOneFileOfEachDuplicatePairEmptiesTheDuplicateList() throws Exception {
        String[] paths = {"Music/one.mp3", "Download/two.mp3", "Music/three.mp3", "Download/four.mp3"};
        for (int i = 0; i < paths.length; i++) {
            // The duplicate list is filled directly, with no scan: one.mp3 and two.mp3 are 100
            // bytes, three.mp3 and four.mp3 are 200, making two pairs.
            FileManagerApplication.getInstance().duplicateFiles.add(
                    new FileInfo(RuntimeEnvironment.getApplication(), write(paths[i], i < 2 ? 100 : 200, DAY)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("scan_result_enter", "scan_result_enter_from_duplicate_files");
        ScanResultActivity duplicates = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        row(duplicates, "two.mp3").performLongClick();
        StartApp.settle();
        // After the long press starts selection, a plain click adds four.mp3 to it.
        row(duplicates, "four.mp3").performClick();
        tap(duplicates, R.id.scan_bottom_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(new File(root, "Download/four.mp3").exists());
        // With one file of each pair deleted, no file has a copy left, so both pairs drop out and
        // the list is empty.
        assertEquals(new ArrayList<String>(), rows(duplicates)); // one.mp3 and three.mp3 have no copy left
    }

    @Test
    public void aListedFileOpensInItsViewerTheJunkCardLeavesForJunkCleanAndBackClearsTheResults() throws Exception {
        layOut();
        SpaceAnalyzerResultActivity result = analyze();
        ScanResultActivity large = open(result, R.id.rl_analyzer_large_files);
        row(large, "big.mp4").performClick();
        Intent view = shadowOf(large).getNextStartedActivity();
        // A file opens with ACTION_VIEW on a content URI with its MIME type and a read grant, so
        // the viewer can read it.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ScanResultActivity redundant = open(result, R.id.rl_analyzer_redundant_files);
        row(redundant, "EmptyFolder").performClick(); // a folder is not opened from the list
        assertEquals(null, shadowOf(redundant).getNextStartedActivity());

        tap(result, R.id.rl_analyzer_junkfiles);
        Intent junk = shadowOf(result).getNextStartedActivity();
        assertEquals(JunkActivity.class.getName(), junk.getComponent().getClassName());
        // Masking with 2124 and comparing the result to 2124 requires every bit of that mask to be
        // set on the intent, not just some of them.
        assertEquals(2124, junk.getFlags() & 2124);
        assertTrue(result.isFinishing());
        // Leaving for junk clean keeps the scan results, so the large-file list still holds its
        // one file.
        assertEquals(1, FileManagerApplication.getInstance().largeFiles.size()); // kept for a later visit

        SpaceAnalyzerResultActivity again = Robolectric.buildActivity(SpaceAnalyzerResultActivity.class,
                result.getIntent()).setup().get();
        // The screen's back button both finishes it and clears the results, so a result screen
        // opened afterwards hides every card.
        tap(again, R.id.space_analyze_back);
        assertTrue(again.isFinishing());
        SpaceAnalyzerResultActivity reopened = Robolectric.buildActivity(SpaceAnalyzerResultActivity.class,
                result.getIntent()).setup().get();
        for (int card : new int[] {R.id.rl_analyzer_large_files, R.id.rl_analyzer_redundant_files,
                R.id.rl_analyzer_created_files, R.id.rl_analyzer_idle_apps, R.id.rl_analyzer_duplicate_files}) {
            assertEquals(View.GONE, reopened.findViewById(card).getVisibility());
        }
    }

    @Test
    public void idleAppsShowTheUnusedAppsWithTheirSizesAndUninstallHandsOverThePackage() throws Exception {
        layOut();
        analyze();
        Context context = RuntimeEnvironment.getApplication();
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // A primary volume on the test's storage root gives the app-size lookup a UUID to ask the
        // stats stub about.
        StorageVolume phone = new StorageVolumeBuilder("primary", root, "Phone", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build();
        shadowOf(storage).addStorageVolume(phone);
        StorageStats stats = new StorageStats();
        stats.codeBytes = 8 * 1024;
        stats.dataBytes = 4 * 1024;
        // 8 KB code plus 4 KB data makes the 12.00 KB shown; cache is not added again.
        stats.cacheBytes = 1024; // part of the data bytes
        StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        ((StorageStatsStub) org.robolectric.shadow.api.Shadow.extract(statsManager)).addStorageStats(
                UUID.fromString(phone.getUuid()), IDLE, Process.myUserHandle(), stats);

        // A first visit is built and destroyed, so the second visit checks that its rows use the
        // second activity as their context.
        Robolectric.buildActivity(IdleAppActivity.class).setup().destroy(); // an earlier visit
        IdleAppActivity idle = Robolectric.buildActivity(IdleAppActivity.class).setup().get();
        StartApp.settle();
        RecyclerView list = (RecyclerView) idle.findViewById(R.id.rv_idle_app);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertSame(idle, row.getContext());
        assertEquals("Notes", ((TextView) row.findViewById(R.id.idle_app_appname)).getText().toString());
        assertEquals("12.00 KB \u2022 45 days ago",
                ((TextView) row.findViewById(R.id.idle_app_path_and_size)).getText().toString());
        row.findViewById(R.id.install_or_uninstall_text).performClick();
        Intent uninstall = shadowOf(idle).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + IDLE, uninstall.getDataString());
        // the system dialog may still be cancelled: the app stays in the analyzer's list until it is gone
        assertEquals(1, FileManagerApplication.getInstance().appDetails.size());
        // uninstalled: no launch intent any more (Robolectric throws on a fully removed package)
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(IDLE, IDLE + ".Main"));
        // The app stays on the list after the uninstall is handed over; only the removal broadcast
        // drops it from the list and from `appDetails`.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + IDLE)));
        StartApp.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(FileManagerApplication.getInstance().appDetails.isEmpty());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void recentsGroupTheLatelyChangedFilesByAgeWithThumbnailsAndItsShortcutsStartTheirScreens() throws Exception {
        write("Pictures/a.jpg", 500, 10 * 1000);
        write("Pictures/b.jpg", 600, 12 * 1000);
        write("Documents/report.pdf", 700, 5 * 60 * 1000);
        write("Music/old.mp3", 800, 3 * 3600 * 1000);
        write("Documents/ancient.txt", 900, 3 * DAY);
        // The boost switch is turned on so the boost shortcut exists for the loop below.
        FeatureSwitch.saveBoolean("filemananger_isshow_boost", true);
        FileBrowserActivity browser = (FileBrowserActivity) StartApp.start(null, FileBrowserActivity.class.getName());
        shadowOf(browser).clickMenuItem(R.id.browser_menu_recents);
        StartApp.settle();
        RecyclerView list = (RecyclerView) browser.findViewById(R.id.list_view);
        // Files are grouped by age with a heading for each; the two pictures form one thumbnail
        // group, and the 3-day-old document is left out.
        assertEquals(Arrays.asList("Just now", "2 Pictures from Pictures", "5 minutes ago", "report.pdf from Documents",
                "3 hours ago", "old.mp3 from Music"), StartApp.visibleTexts(list));
        LinearLayout pictures = (LinearLayout) list.getChildAt(1).findViewById(R.id.item_ll_picture);
        assertEquals(2, ((LinearLayout) pictures.getChildAt(0)).getChildCount());
        // an adapter made anew over the files read (the page made again) starts with the same rows
        assertEquals(list.getAdapter().getItemCount(),
                new RecentsAdapter(browser, FileManagerApplication.getInstance().fileManager, list, null).getItemCount());

        // The shortcuts and screens are parallel arrays: shortcut i must start screen i.
        int[] shortcuts = {R.id.ll_junkfiles_container, R.id.ll_boost_container, R.id.ll_scan_container};
        Class<?>[] screens = {JunkActivity.class, BoostActivity.class, DocumentAnalyzeActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            browser.findViewById(shortcuts[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aRecentPicturesThumbnailOpensItsMoreMenuWhoseItemsActOnThatPicture() throws Exception {
        File picture = write("Pictures/a.jpg", 500, 10 * 1000);
        write("Pictures/b.jpg", 600, 12 * 1000);
        FileBrowserActivity browser = (FileBrowserActivity) StartApp.start(null, FileBrowserActivity.class.getName());
        shadowOf(browser).clickMenuItem(R.id.browser_menu_recents);
        StartApp.settle();
        RecyclerView list = (RecyclerView) browser.findViewById(R.id.list_view);
        LinearLayout row = (LinearLayout) ((LinearLayout) list.getChildAt(1).findViewById(R.id.item_ll_picture)).getChildAt(0);
        // The first thumbnail of the picture group is the newest picture, a.jpg, which the detail
        // text then confirms.
        View thumbnail = ((LinearLayout) row.getChildAt(0)).getChildAt(0);
        thumbnail.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.detail_item).performClick();
        StartApp.settle();
        // Choosing an item closes the popup before the detail dialog opens.
        assertFalse(menu.isShowing());
        String detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(detail, detail.startsWith("Name: a.jpg\nSize: 500"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        thumbnail.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_item).performClick();
        StartApp.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(picture.exists());
        // With a.jpg deleted, the group has one picture and is listed by its name.
        assertEquals(Arrays.asList("Just now", "b.jpg from Pictures"), StartApp.visibleTexts(list));
    }
}
