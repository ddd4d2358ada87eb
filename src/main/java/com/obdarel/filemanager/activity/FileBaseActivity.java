/*
 * Ties every file screen to one browser fragment and to the app-wide file task queue. Floating
 * buttons, bottom bar and more-menu rows all land in onClick. It turns the browser's selection
 * into FileInfo objects and hands paste, rename, new folder and favourite work to app.fileManager
 * as TaskInfo jobs, and zip and extract to ArchiveTaskRunner. Each job's listener posts back to
 * the main thread, shows a toast and calls onActionPerformed, which puts the list back in mode 1
 * and reloads it. The selection actions do nothing until a subclass sets fileBrowser and
 * currentFragment, and mount events read the volumes again through StorageManager2.
 */
package com.obdarel.filemanager.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.filemanager.FileActionListener;
import com.obdarel.filemanager.FileBrowserCallback;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.FileViewCallback;
import com.obdarel.filemanager.MountReceiver;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.SortMenuAdapter;
import com.obdarel.filemanager.archive.ArchiveTaskRunner;
import com.obdarel.filemanager.dialog.AlertDialogFragment;
import com.obdarel.filemanager.dialog.CommonDialogFragment;
import com.obdarel.filemanager.dialog.DetailDialogFragment;
import com.obdarel.filemanager.fragment.FileBrowserFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.PrivacyModeHelper;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.utils.TaskInfo;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.view.PreviewPopup;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the file screens (the browser, the analyzer and its results, idle apps, private files).
 * onCreate calls the screen's initLayout() and initViews() hooks, which set the content and find
 * the shared views into the fields below. It keeps the browser fragment the screen talks to
 * (fileBrowser), the toolbar state the fragments ask for, the view and sort popup, the storage
 * permission request, and static state that outlives the screen's recreation (the saved* fields,
 * written in onSaveInstanceState).
 */
public class FileBaseActivity extends AppCompatActivity implements View.OnClickListener, FileActionListener {

    /** Storage permissions every file screen needs. */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The saved fields are static, so they outlive a recreation of the activity and are shared by
     * every file screen in the process; they are lost only with the process.
     */
    public static int savedMode;
    public static int savedCountMode = 1;
    /**
     * prepareRestore copies this into FileCategoryStats.currentCategory.
     */
    public static int savedCategory;
    public static int savedState;
    public static boolean savedSelectionMode;
    public static long lastTapTime;
    public static long savedTapTime;
    /**
     * Both lists start empty rather than null, so restoreSelection can test isEmpty directly; an
     * empty savedPaths reselects nothing.
     */
    public static List<String> savedPaths = new ArrayList<String>();
    public static List<String> savedNames = new ArrayList<String>();
    /** The folder a folder's launcher shortcut opens in the main screen. */
    public static final String EXTRA_SHORTCUT_FOLDER = "shortcut_folder";

    protected LinearLayout snackbarLayout;
    protected TextView snackbarText;
    protected RelativeLayout contentFrame;
    /** The screen's content; an overlay (the welcome or the guide) hides it until it closes. */
    public RelativeLayout contentLayout;
    protected AppBarLayout appBarLayout;
    protected AppBarLayout appBar;
    protected AppBarLayout.LayoutParams appBarChildParams;
    protected AppBarLayout.LayoutParams appBarLayoutParams;
    protected AppBarLayout.LayoutParams appBarParams;
    protected RelativeLayout normalBar;
    protected View topBar;
    protected View editBar;
    /**
     * Enabled by updateMenuState and checked by updateSelectAll; both skip it while it is null.
     */
    protected MenuItem selectAllItem;

    /**
     * mApplication and app are set to the same instance in onCreate, so either name reaches the
     * same state.
     */
    protected FileManagerApplication mApplication;
    protected FileManagerApplication app;
    /**
     * Fetched again and refreshed on every mount or unmount.
     */
    protected StorageManager2 storageManager;
    /**
     * Null until a subclass sets it. Until then the selection actions find nothing selected and
     * return, and the popup choices are ignored.
     */
    protected FileBrowserCallback fileBrowser;
    /**
     * The list that paste, share and shortcut need and that onActionPerformed resets; startPaste,
     * shareFiles and addShortcut do nothing while it is null.
     */
    protected FileBrowserFragment currentFragment;
    protected Fragment mainCategoryFragment;
    /**
     * Holds the latest popup only. Opening a new one replaces the reference, so dismissPopup and
     * onPopupItemClick act on the most recent one.
     */
    protected PreviewPopup previewPopup;

    /**
     * Kept by refreshTitle(int); a call with -1 leaves it unchanged.
     */
    protected int selectedCount;
    /**
     * canRename decides whether createMoreMenu shows the rename row and the shortcut row.
     */
    protected boolean canCopy, canMove, canDelete, canRename, canShare;
    /** The permissions each screen asks for, by its class name. */
    protected Map<String, String[]> permissionMap = new HashMap<String, String[]>();
    protected int permissionRetry = 1;

    protected View floatingButtonContainer;
    protected ImageButton floatingButton;
    protected LinearLayout copyMoveStorageLayout, phoneStorageLayout, sdStorageLayout, otgStorageLayout;

    /** What the shown page asks of the toolbar (updateActionBar and its other names). */
    protected boolean showAppTitle, recentsPage, homeActions, menuVisible = true, homePage;
    /**
     * The item click listener reads this field at click time, so it follows the last popup opened.
     */
    private int popupType;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MountReceiver mountReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = FileManagerApplication.getInstance();
        app = mApplication;
        // Volumes are read before initLayout and initViews run, so the views built there see the
        // current storage.
        storageManager = StorageManager2.getInstance();
        storageManager.refresh(this);
        // Keyed by the runtime class name, so each subclass gets the storage permissions under its
        // own name, which is the key checkPermissions looks up.
        permissionMap.put(getClass().getName(), STORAGE_PERMISSIONS);
        initLayout();
        initViews();
        // The receiver is created and registered before the listener is added.
        mountReceiver = MountReceiver.register(this);
        mountReceiver.addListener(new MountReceiver.MountListener() {
            public void onMounted() {
                // A mount passes null and an unmount passes the removed path;
                // onStorageStateChanged treats both the same way.
                onStorageStateChanged(null);
            }

            public void onUnmounted(String path) {
                onStorageStateChanged(path);
            }

            // Media scan and eject events change nothing here.
            public void onScanFinished() {
            }

            public void onScanStarted() {
            }

            public void onEject() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made through MountReceiver.register in onCreate.
        unregisterReceiver(mountReceiver);
        super.onDestroy();
    }

    /** Sets the content; overridden by the screens that build their views here. */
    public void initLayout() {
    }

    /** Sets the content and finds the views; overridden by the screens that build them here. */
    public void initViews() {
    }

    /** Builds the screen's toolbar; each screen calls its own. */
    public void initToolbar() {
    }

    /** Finds the views the file screens share, where the layout has them. */
    void initCommonViews() {
        topBar = findViewById(R.id.normal_bar);
        // A normal_bar of another view type leaves normalBar null.
        if (topBar instanceof RelativeLayout) {
            normalBar = (RelativeLayout) topBar;
        }
    }

    /** Asks for the storage permissions of this screen that are not granted yet. */
    public void checkPermissions() {
        String[] permissions = permissionMap.get(getClass().getName());
        // Null when this class has no entry, for example before onCreate has put one.
        if (permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Only the missing permissions are requested, so no dialog appears when all are granted;
        // the result callback receives 3 as its request code.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 3);
        }
    }

    /** Whether every storage permission is granted. */
    protected boolean hasStoragePermission() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Returns at the first missing permission. It reads STORAGE_PERMISSIONS directly,
                // not permissionMap.
                return false;
            }
        }
        return true;
    }

    /**
     * The permission screen's settings row opens the app's system settings; the list's floating
     * buttons, its bottom bar and the more menu run the file operations on the selection.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismissPopup(); // a tap in a more menu closes it
        if (id == R.id.permission_setting_layout) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        } else if (id == R.id.float_action_copy || id == R.id.float_action_copy_left || id == R.id.ll_bottom_copy || id == R.id.copy_item) {
            // Each action is reached from several ids: the right and left floating buttons, the
            // bottom bar and the more-menu rows. Copy and cut share startPaste and differ only in
            // the FileDataManager mode.
            startPaste(FileDataManager.MODE_COPY);
        } else if (id == R.id.float_action_cut || id == R.id.float_action_cut_left || id == R.id.ll_bottom_move || id == R.id.cut_item) {
            startPaste(FileDataManager.MODE_CUT);
        } else if (id == R.id.float_action_paste || id == R.id.float_action_paste_left) {
            // Uses the files kept by the last copy or cut, not the current selection.
            pasteFiles();
        } else if (id == R.id.float_action_delete || id == R.id.float_action_delete_left || id == R.id.ll_bottom_delete
                || id == R.id.delete_item) {
            showDeleteDialog();
        } else if (id == R.id.float_action_share || id == R.id.float_action_share_left || id == R.id.ll_bottom_share
                || id == R.id.share_item) {
            shareFiles();
        } else if (id == R.id.float_action_archive || id == R.id.float_action_archive_left || id == R.id.fileops_more_zip
                || id == R.id.compress_item) {
            compressFiles();
        } else if (id == R.id.float_action_extract || id == R.id.float_action_extract_left || id == R.id.extract_item) {
            extractFile();
        } else if (id == R.id.float_action_private || id == R.id.float_action_private_left || id == R.id.move_to_private_item) {
            moveToPrivate();
        } else if (id == R.id.fileops_more_shortcut || id == R.id.shortcut_item) {
            addShortcut();
        } else if (id == R.id.ll_bottom_more) {
            // Each tap builds a fresh menu, so its rows reflect the selection at that moment.
            previewPopup = new PreviewPopup(createMoreMenu(), getResources().getDimensionPixelSize(R.dimen.browser_popup_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT, this);
            previewPopup.showAtLocation(v, 0, 0);
        } else if (id == R.id.fileops_more_rename || id == R.id.rename_item) {
            showRenameDialog();
        } else if (id == R.id.fileops_more_detail || id == R.id.detail_item) {
            showDetail();
        } else if (id == R.id.fileops_more_favorite || id == R.id.set_favorite_item || id == R.id.rm_favorite_item) {
            // Removes when the tapped row is rm_favorite_item or when the favourites list is
            // shown. For example, set_favorite_item outside the favourites adds, and the same row
            // inside the favourites removes.
            changeFavorites(id == R.id.rm_favorite_item || FileCategoryStats.categoryKey == FileCategoryStats.FAVOURITES);
        } else if (id == R.id.fileops_more_create_folder) {
            showCreateFolderDialog();
        } else if ((id == R.id.fileops_more_select_all || id == R.id.fileops_more_unselect_all) && fileBrowser != null) {
            // Toggles only when the current state differs from the one asked for. That means
            // unselect all with everything selected (true == true), or select all with something
            // unselected (false == false); a tap matching the current state does nothing.
            if (fileBrowser.isAllSelected() == (id == R.id.fileops_more_unselect_all)) {
                fileBrowser.toggleSelectAll();
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void updateCategoryView() {
    }

    /** Shows the listing of path in the browser. */
    protected void refreshFileList(String path) {
        if (fileBrowser != null) {
            // Category -1 means a folder listing, with refresh mode 1, location type 1 (storage),
            // no forced reload and no kept position.
            fileBrowser.refreshList(path, -1, 1, 1, false, false);
        }
    }

    /** The select mode's more menu: rename (one file), details, favourite, zip, extract (one archive), new folder, select all. */
    public View createMoreMenu() {
        // Inflated without a parent, so the root's layout attributes are not applied; the popup
        // gives the size.
        View menu = getLayoutInflater().inflate(R.layout.fileops_more_menu, null);
        int[] ids = {R.id.fileops_more_rename, R.id.fileops_more_detail, R.id.fileops_more_favorite,
                R.id.fileops_more_zip, R.id.extract_item, R.id.fileops_more_shortcut, R.id.fileops_more_create_folder, R.id.fileops_more_select_all,
                R.id.fileops_more_unselect_all};
        for (int id : ids) {
            // Every row's click comes back to onClick, whose dismissPopup closes this menu first.
            menu.findViewById(id).setOnClickListener(this);
        }
        menu.findViewById(R.id.fileops_more_rename).setVisibility(canRename ? View.VISIBLE : View.GONE);
        // selectedArchive reads the selection again, so this row shows only when exactly one
        // archive is selected.
        menu.findViewById(R.id.extract_item).setVisibility(selectedArchive() != null ? View.VISIBLE : View.GONE);
        ((TextView) menu.findViewById(R.id.fileops_more_favorite)).setText(FileCategoryStats.categoryKey
                == FileCategoryStats.FAVOURITES ? R.string.fileops_unfavorite : R.string.fileops_favorite);
        // Shown under the same canRename condition as the rename row.
        menu.findViewById(R.id.fileops_more_shortcut).setVisibility(canRename ? View.VISIBLE : View.GONE);
        // Hidden in category mode; showCreateFolderDialog itself checks only that app.selectedPath
        // is set.
        menu.findViewById(R.id.fileops_more_create_folder).setVisibility(
                CommonUtils.isCategoryMode() ? View.GONE : View.VISIBLE);
        // Exactly one of select all and unselect all shows; unselect all shows only when
        // everything is selected.
        boolean all = fileBrowser != null && fileBrowser.isAllSelected();
        menu.findViewById(R.id.fileops_more_select_all).setVisibility(all ? View.GONE : View.VISIBLE);
        menu.findViewById(R.id.fileops_more_unselect_all).setVisibility(all ? View.VISIBLE : View.GONE);
        return menu;
    }

    /** A volume was mounted or removed: the volumes are read again. */
    public void onStorageStateChanged(String path) {
        storageManager = StorageManager2.getInstance();
        storageManager.refresh(this);
        // isAdded keeps a detached fragment from being asked to redraw.
        if (mainCategoryFragment instanceof FileViewCallback && mainCategoryFragment.isAdded()) {
            ((FileViewCallback) mainCategoryFragment).showContent(); // the home's storage rows
        }
    }

    public void refreshTitle() {
        refreshTitle(-1);
    }

    /** Shows the title for selectedCount selected files (-1: the count kept in selectedCount). */
    public void refreshTitle(int selectedCount) {
        // The count is only stored here: refreshTitle(3) sets it to 3, and refreshTitle(-1) leaves
        // the old value.
        if (selectedCount >= 0) {
            this.selectedCount = selectedCount;
        }
    }

    /** The mode the lists keep in the preferences: 1 browse, 2 select. */
    int getPrefsStatus() {
        return SharedPreferenceUtils.getPrefsStatus(this);
    }

    /** Shows the normal bar (normal) or the edit bar of the select mode. */
    void setNormalMode(boolean normal) {
        if (topBar != null) {
            // The two bars are set opposite each other, so one shows at a time; a bar that is null
            // is skipped.
            topBar.setVisibility(normal ? View.VISIBLE : View.GONE);
        }
        if (editBar != null) {
            editBar.setVisibility(normal ? View.GONE : View.VISIBLE);
        }
    }

    void setActionBarBackground(Drawable drawable) {
        // getSupportActionBar returns null when the screen set no action bar, and then nothing
        // changes.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(drawable);
        }
    }

    /** Type 1: how the files show (list or grid); type 2: how they sort (name, time, size, type). */
    void showPopupMenu(int type, View anchor) {
        popupType = type;
        // Type 1 reads the view options; any other type reads the sort options.
        List<String> options = Arrays.asList(getResources().getStringArray(
                type == 1 ? R.array.browser_view_options : R.array.browser_sort_options));
        SortMenuAdapter adapter = new SortMenuAdapter(this, options, type);
        // Marks the current row. For type 1 that is 1 in grid mode and 0 in list mode; for type 2
        // it is the row of app.sortType, such as 2 for SORT_SIZE.
        adapter.setSelectedIndex(type == 1 ? (CommonUtils.isGridMode(app) ? 1 : 0) : sortIndex(app.sortType));
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the popupType field rather than a parameter, so the value from the last
                // showPopupMenu call is used.
                onPopupItemClick(popupType, position);
            }
        });
        // Width comes from browser_popup_width, and the height wraps the list.
        previewPopup = new PreviewPopup(list, getResources().getDimensionPixelSize(R.dimen.browser_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, this);
        previewPopup.showAtLocation(anchor, 0, 0);
    }

    /** A choice of the view or sort popup: the browser shows the files that way. */
    protected void onPopupItemClick(int type, int position) {
        if (previewPopup != null) {
            // The popup closes before any check, so a choice dismisses it even when there is no
            // browser.
            previewPopup.dismiss();
        }
        if (fileBrowser == null) {
            return;
        }
        if (type == 1) {
            // Row 1 is grid and any other row is list, matching the index marked in showPopupMenu.
            fileBrowser.switchViewMode(position == 1 ? "gridMode" : "listMode");
        } else {
            // The sort rows must match SORT_TYPES in number and order; row 2, for instance,
            // becomes SORT_SIZE. The sort is stored in app.sortType either way, but only a
            // FileBrowserFragment is reloaded at once.
            app.sortType = SORT_TYPES[position];
            if (fileBrowser instanceof FileBrowserFragment) {
                ((FileBrowserFragment) fileBrowser).onRefresh();
            }
        }
    }

    /** The sort popup's rows (name, time, size, type) as FileComparators' sort types. */
    private static final int[] SORT_TYPES = {FileComparators.SORT_NAME, FileComparators.SORT_TIME,
            FileComparators.SORT_SIZE, FileComparators.SORT_TYPE};

    /**
     * Maps a sort type back to its popup row, so SORT_TYPE gives 3; an unknown type gives row 0,
     * the name sort.
     */
    private static int sortIndex(int sortType) {
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i] == sortType) {
                return i;
            }
        }
        return 0;
    }

    void updatePopupPosition(View anchor) {
        // Only a popup that is still showing is moved.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.updateDisplay(this);
        }
    }

    void updateMenuState() {
        if (selectAllItem != null) {
            // Enabled while selectedCount is not negative; invalidateOptionsMenu then has the menu
            // built again.
            selectAllItem.setEnabled(selectedCount >= 0);
        }
        invalidateOptionsMenu();
    }

    /** Before the list shows again after a recreation: the category it showed. */
    void prepareRestore() {
        // Must run before the list shows, so that the list loads the saved category.
        FileCategoryStats.currentCategory = savedCategory;
    }

    /** After the list shows again: the files selected before the recreation are selected. */
    void restoreSelection() {
        // Runs after the list shows; an empty savedPaths, or a browser of another type, selects
        // nothing.
        if (fileBrowser instanceof FileBrowserFragment && !savedPaths.isEmpty()) {
            ((FileBrowserFragment) fileBrowser).selectPaths(savedPaths);
        }
    }

    Animation getShowAnimation() {
        // A new platform fade animation on every call.
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    // ---- file operations on the selection ----

    /** The files selected in the browser. */
    protected List<FileInfo> getSelectedFileInfos() {
        // Returns a new list on each call, empty when there is no browser. Each path is wrapped as
        // given, without checking that it still exists.
        List<FileInfo> files = new ArrayList<FileInfo>();
        if (fileBrowser != null) {
            for (String path : fileBrowser.getSelectedPaths()) {
                files.add(new FileInfo(app, new File(path)));
            }
        }
        return files;
    }

    private void dismissPopup() {
        // Only a popup still on screen is dismissed.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    /** Copy or cut: the selection is kept for the paste button, shown while the user picks a folder. */
    private void startPaste(int mode) {
        List<FileInfo> files = getSelectedFileInfos();
        // Needs at least one selected file and a current fragment.
        if (files.isEmpty() || currentFragment == null) {
            return;
        }
        // The files and the mode stay in app.fileManager, where pasteFiles reads them after the
        // user has moved to another folder.
        app.fileManager.setSelectedFiles(files, mode);
        currentFragment.switchMode(6);
        currentFragment.enterStatusMode();
    }

    /** The floating paste button: the kept files are copied or moved into the shown folder. */
    private void pasteFiles() {
        // Copied, so later changes to the kept list do not alter this paste.
        final List<FileInfo> files = new ArrayList<FileInfo>(app.fileManager.getSelectedFiles());
        final String dest = app.selectedPath;
        // Nothing happens when no files are kept, when no folder is shown, or in category mode.
        if (files.isEmpty() || dest == null || CommonUtils.isCategoryMode()) {
            return;
        }
        // Copy only for the copy mode stored by startPaste; any other mode moves.
        boolean copy = app.fileManager.getMode() == FileDataManager.MODE_COPY;
        // The source folder given is the parent of the first kept file, and the done message is
        // pasted.
        CommonUtils.getBaseTaskInfo(app, -1, getString(R.string.paste), TaskInfo.TYPE_PASTE, -1, 1,
                afterTask(R.string.pasted), files.get(0).getFile().getParent(), dest, null, files, copy, -1, null);
    }

    private void showDeleteDialog() {
        // No browser counts as no selection.
        List<String> names = fileBrowser == null ? new ArrayList<String>() : fileBrowser.getSelectedNames();
        if (names.isEmpty()) {
            return;
        }
        // One file is asked about by name, such as the delete word followed by "a.txt?"; more
        // files use the shared message.
        String message = names.size() == 1 ? getString(R.string.delete) + " " + names.get(0) + "?"
                : getString(R.string.multi_alert_delete_message);
        CommonDialogFragment.newInstance(getFragmentManager(), message, "DeleteDialogTag").show();
    }

    /** Hands the files to the apps that take them: ACTION_SEND for one, ACTION_SEND_MULTIPLE for more. */
    private void shareFiles() {
        List<FileInfo> files = getSelectedFileInfos();
        if (files.isEmpty() || currentFragment == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileInfo info : files) {
            // Folders are left out, so a selection made only of folders shares nothing.
            if (!info.isDirectory()) {
                uris.add(currentFragment.contentUri(info.getFile()));
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        // The action and the extra type follow the URI count: one file goes as a single
        // EXTRA_STREAM, two or more as a list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        String mime = uris.size() == 1 ? FileUtils.getMimeType(files.get(0).getFileAbsolutePath()) : null;
        intent.setType(mime == null ? "*/*" : mime);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving app read the content URIs without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no app takes the intent; a toast
            // reports that case.
            Toast.makeText(this, R.string.fileops_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** Zips the selection into the shown folder (named after the one file, or the folder); the result screen follows. */
    private void compressFiles() {
        List<FileInfo> files = getSelectedFileInfos();
        if (files.isEmpty()) {
            return;
        }
        // The zip goes beside the first selected file.
        File folder = files.get(0).getFile().getParentFile();
        String base = files.size() == 1 ? files.get(0).getFileName() : folder.getName();
        File zip = new File(folder, base + ".zip");
        // Taken names are skipped by counting up: with report.zip taken, the next name tried is
        // "report (1).zip", then "report (2).zip".
        for (int n = 1; zip.exists(); n++) {
            zip = new File(folder, base + " (" + n + ").zip");
        }
        ArchiveTaskRunner.compress(this, 1, files, zip.getAbsolutePath(), null);
        // The list leaves edit mode as soon as compress returns.
        fileBrowser.exitEditMode();
    }

    /** The selection when it is one archive (zip, 7z, rar), else null. */
    private File selectedArchive() {
        List<FileInfo> files = getSelectedFileInfos();
        // A format type of 0 means the name is not an archive; more than one selected file also
        // gives null.
        return files.size() == 1 && ArchiveTaskRunner.getFormatType(files.get(0).getFileName()) != 0
                ? files.get(0).getFile() : null;
    }

    /** Extracts the one selected archive into a folder of its name beside it. */
    private void extractFile() {
        File archive = selectedArchive();
        if (archive == null) {
            return;
        }
        String name = archive.getName();
        // The folder takes the name up to the last dot, so backup.2.zip extracts into backup.2.
        File dest = new File(archive.getParentFile(), name.substring(0, name.lastIndexOf('.')));
        ArchiveTaskRunner.extract(this, archive.getAbsolutePath(), dest.getAbsolutePath(), null);
        fileBrowser.exitEditMode();
    }

    /** The selection becomes private (MediaStore's private flag), for the private screens. */
    private void moveToPrivate() {
        List<String> paths = fileBrowser == null ? new ArrayList<String>() : fileBrowser.getSelectedPaths();
        // Paths come straight from the browser, without FileInfo wrapping.
        if (paths.isEmpty()) {
            return;
        }
        // The flag is set on the selected paths for this package; then a toast shows and
        // onActionPerformed reloads the list.
        PrivacyModeHelper.getInstance(this).setFilePrivateFlag(getPackageName(), paths, true);
        Toast.makeText(this, R.string.fileops_private_done, Toast.LENGTH_SHORT).show();
        onActionPerformed();
    }

    /**
     * Asks the launcher to pin a shortcut to the one selected file (opened by the app that views
     * its type) or folder (opened in the main screen).
     */
    private void addShortcut() {
        List<FileInfo> files = getSelectedFileInfos();
        // Exactly one selected file and a current fragment are needed.
        if (files.size() != 1 || currentFragment == null) {
            return;
        }
        File file = files.get(0).getFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file.isDirectory()) {
            // A folder opens this app's FileBrowserActivity, with the path in
            // EXTRA_SHORTCUT_FOLDER.
            intent.setClass(this, FileBrowserActivity.class).putExtra(EXTRA_SHORTCUT_FOLDER, file.getAbsolutePath());
        } else {
            String mime = FileUtils.getMimeType(file.getAbsolutePath());
            intent.setDataAndType(currentFragment.contentUri(file), mime == null ? "*/*" : mime);
        }
        // Folders get the folder icon, and files get the icon ThumbnailManager picks for them in
        // the current iconMode.
        int icon = file.isDirectory() ? R.drawable.ic_type_folder
                : ThumbnailManager.getInstance().getIconResource(files.get(0), ThumbnailManager.iconMode);
        // The absolute path is the shortcut id, so the same file or folder always maps to the same
        // id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, file.getAbsolutePath())
                .setShortLabel(file.getName()).setIcon(IconCompat.createWithResource(this, icon)).setIntent(intent).build();
        // requestPinShortcut returns false when the launcher cannot pin shortcuts.
        if (!ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)) {
            Toast.makeText(this, R.string.fileops_shortcut_unsupported, Toast.LENGTH_SHORT).show();
        }
        fileBrowser.exitEditMode();
    }

    private void showRenameDialog() {
        List<FileInfo> files = getSelectedFileInfos();
        // Renames only when a single file is selected.
        if (files.size() != 1) {
            return;
        }
        final File file = files.get(0).getFile();
        String name = file.getName();
        // The number given to the dialog is the last dot's position for files, such as 5 for
        // notes.txt. It is 0 for folders, for names without a dot, and for names whose only dot
        // comes first, such as .nomedia.
        int dot = file.isDirectory() ? -1 : name.lastIndexOf('.');
        AlertDialogFragment.EditTextDialogFragment dialog = new AlertDialogFragment.Builder()
                .setEditTextInfo(name, dot > 0 ? dot : 0, true).setDoneTitle(R.string.fileops_done)
                .setCancelTitle(R.string.cancel).setTitle(R.string.fileops_rename).create();
        dialog.setOnNameInputListener(new AlertDialogFragment.EditTextDialogFragment.NameInputListener() {
            @Override
            public void onNameInput(String newName) {
                // Spaces around the name are dropped before any check.
                String trimmed = newName.trim();
                if (trimmed.isEmpty()) {
                    Toast.makeText(FileBaseActivity.this, R.string.file_name_empty, Toast.LENGTH_SHORT).show();
                } else if (trimmed.equals(file.getName())) {
                    return;
                } else if (new File(file.getParentFile(), trimmed).exists()) {
                    Toast.makeText(FileBaseActivity.this, R.string.already_exists, Toast.LENGTH_SHORT).show();
                } else {
                    // With afterTask(0) no toast shows on success, since message 0 is skipped;
                    // failures still show one.
                    TaskInfo task = new TaskInfo(app, afterTask(0), TaskInfo.TYPE_RENAME);
                    task.setSrcPath(file.getAbsolutePath());
                    task.setNewName(trimmed);
                    app.fileManager.addNewTask(task);
                }
            }
        });
        dialog.show(getFragmentManager(), "RenameDialogTag");
    }

    /** A new folder in the shown folder: its whole path at most 254 UTF-8 bytes, and not taken. */
    private void showCreateFolderDialog() {
        // The folder is fixed when the dialog opens, and the name's checks use that folder later.
        final String parent = app.selectedPath;
        if (parent == null) {
            return;
        }
        AlertDialogFragment.EditTextDialogFragment dialog = new AlertDialogFragment.Builder()
                .setEditTextInfo(getString(R.string.default_folder_name), 0, true).setDoneTitle(R.string.create_folder)
                .setCancelTitle(R.string.cancel).setTitle(R.string.create_new_folder).create();
        dialog.setOnNameInputListener(new AlertDialogFragment.EditTextDialogFragment.NameInputListener() {
            @Override
            public void onNameInput(String folderName) {
                String name = folderName.trim();
                if (name.isEmpty()) {
                    Toast.makeText(FileBaseActivity.this, R.string.file_name_empty, Toast.LENGTH_SHORT).show();
                } else if ((parent + File.separator + name).getBytes(Charset.forName("UTF-8")).length > 254) {
                    Toast.makeText(FileBaseActivity.this, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else if (new File(parent, name).exists()) {
                    Toast.makeText(FileBaseActivity.this, R.string.already_exists, Toast.LENGTH_SHORT).show();
                } else {
                    // As with rename, success shows no toast because the done message is 0.
                    TaskInfo task = new TaskInfo(app, afterTask(0), TaskInfo.TYPE_CREATE_FOLDER);
                    task.setDestPath(parent);
                    task.setNewName(name);
                    app.fileManager.addNewTask(task);
                }
            }
        });
        dialog.show(getFragmentManager(), "CreateFolderDialogTag");
    }

    /** Name, size, folder and date of the first selected file. */
    private void showDetail() {
        // When several files are selected, only the first is described.
        List<FileInfo> files = getSelectedFileInfos();
        if (files.isEmpty()) {
            return;
        }
        File file = files.get(0).getFile();
        List<String> keys = new ArrayList<String>();
        // keys and values are parallel lists: the n-th key labels the n-th value.
        List<String> values = new ArrayList<String>();
        keys.add(getString(R.string.detail_name_m));
        values.add(file.getName());
        keys.add(getString(R.string.detail_size_m));
        values.add(FileUtils.sizeToString(this, FileUtils.getSize(file)));
        keys.add(getString(R.string.detail_path_m));
        values.add(file.getParent());
        keys.add(getString(R.string.detail_time_m));
        // Medium date and short time, in the device's default locale.
        values.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(file.lastModified())));
        DetailDialogFragment.create(this, getFragmentManager(), getString(R.string.detail), keys, values).showDialog();
    }

    /** The selection joins (or, in the favourites list, leaves) the favourites category (favorite_db.db). */
    private void changeFavorites(boolean remove) {
        List<FileInfo> files = getSelectedFileInfos();
        if (files.isEmpty()) {
            return;
        }
        // remove picks both the task type and the done message.
        TaskInfo task = new TaskInfo(app, afterTask(remove ? R.string.fileops_favorite_removed : R.string.fileops_favorite_added),
                remove ? TaskInfo.TYPE_REMOVE_FAVORITE : TaskInfo.TYPE_ADD_FAVORITE);
        task.setFiles(files);
        app.fileManager.addNewTask(task);
    }

    /**
     * What a rename, new folder, paste or favourite does when done, on the main thread: its message
     * (done, or the failure's), the browse mode again and the listing read anew.
     */
    private TaskResultListener afterTask(final int doneMessage) {
        return new TaskResultListener() {
            @Override
            public void sendTaskResult() {
            }

            @Override
            public void onProgress(ProgressInfo progressInfo) {
            }

            @Override
            public void onTaskFinished(final TaskInfo task) {
                // Posted to the main handler whatever thread reports, so the toast and the list
                // calls run on the main looper.
                app.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        int error = task.getErrorCode();
                        // ERROR_NONE gives the done message, which is 0 for rename and new folder,
                        // so no toast shows. ERROR_TARGET_EXISTS gives already_exists, and any
                        // other code gives operation_fail.
                        int message = error == TaskInfo.ERROR_NONE ? doneMessage
                                : error == TaskInfo.ERROR_TARGET_EXISTS ? R.string.already_exists : R.string.operation_fail;
                        if (message != 0) {
                            Toast.makeText(FileBaseActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after a failure too, so the list is reset in every case.
                        onActionPerformed();
                    }
                });
            }
        };
    }

    /** A file operation or an archive task ended: the shown list leaves the select mode and is read again. */
    @Override
    public void onActionPerformed() {
        // isAdded keeps a detached fragment from being switched or refreshed.
        if (currentFragment != null && currentFragment.isAdded()) {
            // Mode 1 is set first, then onRefresh reads the folder again.
            currentFragment.switchMode(1);
            currentFragment.onRefresh();
        }
    }

    // ---- what the pages ask of the toolbar ----

    /** showAppTitle: the app's title instead of the list's; recents / home: which home page. */
    public void updateActionBar(boolean showAppTitle, boolean recents, boolean home) {
        // Stored before refreshToolbar, so its rebuild reads the new values.
        this.showAppTitle = showAppTitle;
        this.recentsPage = recents;
        this.homeActions = home;
        refreshToolbar();
    }

    /**
     * Another name for updateActionBar, as is updateToolbarState; all three take the same path.
     */
    public void updateMenu(boolean showAppTitle, boolean recents, boolean home) {
        updateActionBar(showAppTitle, recents, home);
    }

    public void updateToolbarState(boolean showAppTitle, boolean recents, boolean home) {
        updateActionBar(showAppTitle, recents, home);
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        // The options menu is rebuilt so that menuVisible takes effect.
        invalidateOptionsMenu();
    }

    public void refreshMenu() {
        // Same as the menu part of refreshToolbar, without the title.
        invalidateOptionsMenu();
    }

    public void refreshToolbar() {
        // The title is refreshed first, keeping the stored selectedCount, and then the menu is
        // rebuilt.
        refreshTitle();
        invalidateOptionsMenu();
    }

    public void setToolbarVisible(boolean visible) {
        // appBarLayout is used when both bars are set, and appBar only when appBarLayout is null.
        AppBarLayout bar = appBarLayout != null ? appBarLayout : appBar;
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the home page shows; back leaves the app from there. */
    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    /** A tap on a list in the select mode: whether all was selected before and is now. */
    public void updateSelectAll(boolean wasAllSelected, boolean allSelected) {
        if (selectAllItem != null) {
            // The item's check mark follows allSelected.
            selectAllItem.setChecked(allSelected);
        }
    }
}
