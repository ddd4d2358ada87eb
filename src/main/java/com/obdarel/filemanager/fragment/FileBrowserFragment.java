/*
 * Drives a file-list screen. refreshList, search and showPrivateFiles each take a new load number,
 * read their files (from app.fileListCache through app.taskManager, from a walk of the folder
 * tree, or from the private files), and pass them on the main thread to showListing; a load that a
 * newer one has replaced is dropped. showListing filters and sorts the files into app.fileManager,
 * redraws whichever adapter is in use, picks the empty panel, restores the row remembered in
 * pathCache and tells the host. Every mode change goes through switchMode, which tells the
 * adapters and the host before it stores the new mode in the application. The selection lives in
 * the adapters, except that menuFile, when set, stands for it alone; every action reads it through
 * getSelectedFiles.
 */
package com.obdarel.filemanager.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.core.task.CacheUpdateTask;
import com.evrovan.core.task.TaskCallback;
import com.obdarel.filemanager.FileBrowserCallback;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.dialog.CommonDialogFragment;
import com.obdarel.filemanager.adapter.FileAdapter;
import com.obdarel.filemanager.adapter.TitledFileAdapter;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.PrivacyModeHelper;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.utils.TaskInfo;
import com.obdarel.filemanager.view.FloatingActionButton;
import com.obdarel.filemanager.view.FloatingActionsMenu;
import com.obdarel.filemanager.view.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the file screens' fragments (lists, home grid, recents, scan results, private pickers).
 * It holds the widgets and adapters a list binds, reads a folder's or a category's listing off the
 * main thread into app.fileManager (refreshList), climbs back up, keeps the mode (1 browse,
 * 2 select, 3/4 search, 6 paste) and the selection, and opens a file in another app. The host
 * activity hears of it through BrowserActionListener when it implements it.
 */
public class FileBrowserFragment extends Fragment implements FileBrowserCallback, FileAdapter.OnFileItemListener {

    /** What the host activity is told about the browser. */
    public interface BrowserActionListener {
        /**
         * Called only from onSelectionChanged. Every flag there comes from the selected count and
         * isAllSelected.
         */
        void updateSelectionState(int selectedCount, boolean canCopy, boolean canSelectAll, boolean canMove,
                boolean canDelete, boolean canRename, boolean canShare);

        void onRequestMenu();

        void refreshMode();

        void onFileListRefreshed();

        void onSearchModeChanged(boolean enabled);

        void onOperationStarted();

        void onOperationCancelled();

        void onOperationFinished();

        void onPasteModeChanged(boolean enabled);

        void onPrivateFilesChanged();

        void onPathChanged(String path);

        void onFileRenamed(String fileName);

        void onSelectionStarted();

        void onSelectionFinished();

        void onDialogShown();

        void onDialogDismissed();

        void onSearchStarted();

        void onSearchFinished();
    }

    /** Told when the list opens a folder, and whether the host's folder state may change. */
    public interface FragmentCallback {
        void onDirectoryOpened();

        void updateState(boolean enabled);
    }

    protected FileManagerApplication application;
    protected Activity activity;
    protected RecyclerView recyclerView;
    protected LinearLayout noFolderLayout, noSearchResultLayout;
    protected TextView noFolderText, noResultText;
    protected ImageView noFolderImage;
    protected FrameLayout bigAdContainer, listAdContainer;
    protected FloatingActionsMenu actionsMenu, actionsMenuLeft;
    protected FloatingActionButton privateButton, archiveButton, shareButton, deleteButton, copyButton,
            cutButton, extractButton, pasteButton;
    protected FloatingActionButton privateButtonLeft, archiveButtonLeft, shareButtonLeft, deleteButtonLeft,
            copyButtonLeft, cutButtonLeft, extractButtonLeft, pasteButtonLeft;
    protected ImageView adCloseImage;
    protected LinearLayout bottomAdLayout, bottomMoreOptionLayout, bottomShareLayout, bottomCopyLayout,
            bottomMoveLayout, bottomDeleteLayout, bottomMoreLayout;
    protected TitledFileAdapter titledAdapter;
    protected FileAdapter fileAdapter;
    /** First shown row of each folder left, so climbing back shows the same place. */
    protected Map<String, Integer> pathCache = new HashMap<String, Integer>();
    protected ToastHelper toastHelper;
    protected FragmentCallback fragmentCallback;
    protected BrowserActionListener actionListener;
    protected boolean enterFolderFlag, safeFileFlag;
    protected int clickCount;
    protected long lastClickTime, currentClickTime;
    protected boolean statusMode;
    /**
     * Set through setOperationState when a delete starts, and cleared directly when the delete
     * task finishes.
     */
    protected boolean operationRunning;
    /** Number of the last listing asked for; a slower earlier one never overwrites it. */
    private int loadSerial;
    /** The file whose menu a page without a file list asked for (a recents thumbnail), then the selection, and the view tapped. */
    public FileInfo menuFile;
    public View menuAnchor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        application = FileManagerApplication.getInstance();
        toastHelper = new ToastHelper(activity);
        // The host listeners are set only when the activity implements them; otherwise they stay
        // null, and every call site checks for null.
        if (activity instanceof BrowserActionListener) {
            actionListener = (BrowserActionListener) activity;
        }
        if (activity instanceof FragmentCallback) {
            fragmentCallback = (FragmentCallback) activity;
        }
    }

    // ---- listing ----

    /**
     * Shows the listing of path (category < 0) or of a category: the cached one at once when there
     * is one (unless forceReload), then the one app.taskManager reads again, off the main thread
     * (not for refreshMode 4, which shows the cache as mended).
     * The shown folder is app.selectedPath; a category's list sets currentCategory. keepPosition
     * keeps the list where it is, otherwise a folder left before shows from where it was left.
     */
    @Override
    public void refreshList(final String path, final int category, int refreshMode, int locationType,
            boolean forceReload, final boolean keepPosition) {
        // Nothing happens before onAttach has set application, or when a folder listing (category
        // below 0) has no path.
        if (application == null || (category < 0 && path == null)) {
            return;
        }
        // The private screens with refreshMode 5 read the private files instead of the cache;
        // category is passed on as the state, where 12 means all of them.
        if (locationType == 3 && refreshMode == 5) {
            showPrivateFiles(category, keepPosition);
            return;
        }
        final String key;
        // These FileCategoryStats fields are static and shared by every screen, so a category
        // listing here changes what the other screens read.
        if (category >= 0) {
            FileCategoryStats.currentCategory = category;
            if (locationType != 3) {
                // in the private screens categoryType keeps the category the private picker chose
                FileCategoryStats.categoryType = 1;
            }
            FileCategoryStats.categoryKey = category;
            FileCategoryStats.categoryMode = 1;
            application.sharedTag = null;
            // The cache key is the category number as a string (category 3 gives "3"), or the
            // folder path itself.
            key = String.valueOf(category);
        } else {
            FileCategoryStats.categoryType = 2;
            application.selectedPath = path;
            application.tempPath = path;
            application.sharedTag = path;
            // Empty here; it matters only where a titled category list is showing and no plain
            // file adapter exists yet.
            if (titledAdapter != null && fileAdapter == null) {
                switchToFileList();
            }
            key = path;
        }
        // Each new load raises loadSerial. A callback holding an older serial fails the check in
        // onTaskFinished, so a slow earlier read cannot replace a newer listing.
        final int serial = ++loadSerial;
        // The cached listing is shown at once only when the caller did not force a reload and the
        // cache already has the key.
        final boolean cachedShown = !forceReload && application.fileListCache.hasCachedPath(key);
        if (cachedShown) {
            // Folder listings pass their path so the saved row is restored and the host hears
            // onPathChanged; category listings pass null and start at the top.
            showListing(category < 0 ? path : null, application.fileListCache.get(key), keepPosition);
            // 4: the cache was just mended (a file found gone), it is not read again
            if (refreshMode == 4) {
                return;
            }
        } else {
            // The loading view shows only when nothing cached could be shown; a cached listing
            // stays visible while it is read again.
            setLoading(true);
        }
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onTaskFinished(CacheUpdateTask task, String cacheKey, boolean sameWithCache) {
                // The redraw is skipped when a newer load has started, the fragment is detached,
                // or a cached listing was shown and the task reports the same contents. For
                // example, a forced reload (cachedShown false) always redraws.
                if (serial == loadSerial && isAdded() && !(cachedShown && sameWithCache)) {
                    List<FileInfo> files = application.fileListCache.get(key);
                    // an emptied folder keeps its old cached listing
                    if (category < 0 && isEmptyFolder(path)) {
                        // A null list makes showListing show the no-folder panel with an empty
                        // list.
                        files = null;
                    }
                    // When the cached listing was already shown, the position is kept so the
                    // second read does not jump the user back to the top or the saved row.
                    showListing(category < 0 ? path : null, files, keepPosition || cachedShown);
                }
            }
        };
        if (category >= 0) {
            application.taskManager.updateCategoryCache(category, callback);
        } else {
            application.taskManager.updateFileCache(path, callback);
        }
    }

    /**
     * The private files (MediaStore's tct_is_private): all of them for state 12, otherwise those of
     * the category the private picker chose (FileCategoryStats.categoryType).
     */
    private void showPrivateFiles(int state, final boolean keepPosition) {
        final int serial = ++loadSerial;
        // State 12 gives -1, meaning all private files; any other state uses the category stored
        // in FileCategoryStats.categoryType.
        final int category = state == 12 ? -1 : FileCategoryStats.categoryType;
        final PrivacyModeHelper helper = PrivacyModeHelper.getInstance(application);
        setLoading(true);
        // The read runs on a plain thread, and its result is posted to the main handler so
        // showListing touches the views only on the main thread; it uses the same serial check as
        // refreshList.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> files = helper.getPrivateFiles(category);
                application.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial == loadSerial && isAdded()) {
                            showListing(null, files, keepPosition);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Search by name: the files and folders under root whose names hold query (any case), read off
     * the main thread into app.searchResults and shown in mode 3; noSearchResultLayout shows when
     * none match. The shown folder (app.selectedPath) stays what it was.
     */
    public void search(final String root, final String query) {
        // Raising the serial here also drops any folder load still pending, so it cannot overwrite
        // the search results.
        final int serial = ++loadSerial;
        FileCategoryStats.categoryType = 2;
        if (titledAdapter != null && fileAdapter == null) {
            switchToFileList();
        }
        // switchMode is called only when the mode is not already 3, so repeating a search does not
        // tell the host again.
        if (application.mode != 3) {
            switchMode(3);
        }
        setLoading(true);
        if (actionListener != null) {
            actionListener.onSearchStarted();
        }
        // showHidden is read once, before the walk starts, so changing it during the walk does not
        // affect this search.
        final boolean hidden = application.showHidden;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> found = new ArrayList<FileInfo>();
                // The query is lowercased once and each name is lowercased in findByName, both
                // with the default locale. For example, "Pic" matches "MyPICS.jpg".
                findByName(new File(root), query.toLowerCase(), hidden, found);
                application.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial == loadSerial && isAdded()) {
                            showSearchResults(found);
                        }
                    }
                });
            }
        }).start();
    }

    private void findByName(File folder, String query, boolean hidden, List<FileInfo> found) {
        // listFiles gives null for an unreadable folder or a non-folder, and that branch then
        // stops.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A name starting with a dot counts as hidden; a hidden folder is skipped together
            // with everything inside it.
            if (!hidden && child.getName().startsWith(".")) {
                continue;
            }
            // A matching folder is added and is still searched, so both it and the matches inside
            // it appear. root itself is never tested, only what lies under it.
            if (child.getName().toLowerCase().contains(query)) {
                found.add(new FileInfo(application, child));
            }
            if (child.isDirectory()) {
                findByName(child, query, hidden, found);
            }
        }
    }

    private void showSearchResults(List<FileInfo> found) {
        // The list is refilled in place, so code holding app.searchResults sees the new contents.
        application.searchResults.clear();
        application.searchResults.addAll(found);
        // The null path means no saved row and no onPathChanged; the results always start at the
        // top.
        showListing(null, found, false);
        if (actionListener != null) {
            actionListener.onSearchFinished();
        }
    }

    private static boolean isEmptyFolder(String path) {
        // list gives null for a missing or unreadable path, which also counts as empty.
        String[] names = new File(path).list();
        return names == null || names.length == 0;
    }

    /**
     * Shows files (sorted by app.sortType, hidden ones only when they are shown) in the list; when
     * empty, the no-folder panel, or in the search (mode 3) the no-result panel.
     */
    private void showListing(String path, List<FileInfo> cached, boolean keepPosition) {
        // The shown files are built as a new list, so filtering and sorting never reorder or
        // shrink the cached list.
        List<FileInfo> files = new ArrayList<FileInfo>();
        if (cached != null) {
            for (FileInfo info : cached) {
                if (application.showHidden || !info.isHideFile()) {
                    files.add(info);
                }
            }
        }
        Collections.sort(files, FileComparators.getComparator(application.sortType));
        application.fileManager.setFileList(files);
        // The titled adapter is redrawn only for category 0 in category mode; otherwise the plain
        // file adapter is redrawn, if there is one.
        if (titledAdapter != null && FileCategoryStats.currentCategory == 0 && CommonUtils.isCategoryMode()) {
            refreshCategoryList();
        } else if (fileAdapter != null) {
            fileAdapter.refreshData();
        }
        setLoading(false);
        boolean empty = files.isEmpty();
        boolean search = application.mode == 3;
        if (noSearchResultLayout != null) {
            // With no files, search mode 3 shows the no-result panel and every other mode shows
            // the no-folder panel; with files, both panels are hidden and the list shows.
            noSearchResultLayout.setVisibility(empty && search ? View.VISIBLE : View.GONE);
        }
        if (noFolderLayout != null) {
            noFolderLayout.setVisibility(empty && !search ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (!keepPosition) {
                // The saved row is removed as it is used, so it is restored once. A folder left at
                // row 40 reopens at 40; a folder with no saved row, a category or a search opens
                // at 0.
                Integer saved = path == null ? null : pathCache.remove(path);
                recyclerView.scrollToPosition(saved == null ? 0 : saved);
            }
        }
        // Empty here; it runs after the views are updated and before the host is told.
        onRefreshFinished();
        if (actionListener != null) {
            if (path != null) {
                // Only folder listings report a path change.
                actionListener.onPathChanged(path);
            }
            actionListener.onFileListRefreshed();
        }
    }

    /** Shows the parent of the shown folder; a volume's root has none. */
    @Override
    public void navigateUp() {
        String path = application.selectedPath;
        // The walk up stops at a storage volume's root (for example the top of external storage),
        // even though the file system has a parent above it.
        if (path == null || StorageManager2.getInstance().isStorageRoot(path)) {
            return;
        }
        String parent = new File(path).getParent();
        if (parent != null) {
            // keepPosition is false, so the parent reopens at the row saveListState stored for it,
            // if any. For example, going up from /sdcard/DCIM/Camera shows /sdcard/DCIM.
            refreshList(parent, -1, 1, 1, false, false);
        }
    }

    /** Whether navigateUp has a folder to climb to. */
    public boolean canNavigateUp() {
        // This mirrors navigateUp's checks and also answers false in category mode.
        return !CommonUtils.isCategoryMode() && application.selectedPath != null
                && !StorageManager2.getInstance().isStorageRoot(application.selectedPath)
                && new File(application.selectedPath).getParent() != null;
    }

    /** Remembers where the shown folder's list stands before another listing replaces it. */
    public void saveListState() {
        // GridLayoutManager extends LinearLayoutManager, so grid lists are saved too.
        if (recyclerView != null && application.selectedPath != null
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition returns -1 when no row is laid out, and that case is
            // stored as 0.
            pathCache.put(application.selectedPath, Math.max(first, 0));
        }
    }

    /** A category's titled list shows a folder: the plain file list takes over. */
    public void switchToFileList() {
    }

    /** Redraws the category's titled list from the shown files. */
    public void refreshCategoryList() {
    }

    public void onRefreshFinished() {
    }

    /** Reads the shown listing again. */
    public void onRefresh() {
        // A refresh always forces a new read and keeps the position; category mode re-reads
        // currentCategory with refreshMode 2.
        if (CommonUtils.isCategoryMode()) {
            refreshList(null, FileCategoryStats.currentCategory, 2, 1, true, true);
        } else {
            refreshList(application.selectedPath, -1, 1, 1, true, true);
        }
    }

    public void refreshView() {
        notifyAdapters();
    }

    public void onLayoutChanged() {
        notifyAdapters();
    }

    public void onLoadStart() {
        // getView is null before the view exists or after it is destroyed, and the layout may lack
        // loading_linear; both cases are skipped.
        View loading = getView() == null ? null : getView().findViewById(R.id.loading_linear);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void onLoadFinish() {
        View loading = getView() == null ? null : getView().findViewById(R.id.loading_linear);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            onLoadStart();
        } else {
            onLoadFinish();
        }
    }

    private void notifyAdapters() {
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
        if (titledAdapter != null) {
            titledAdapter.notifyDataSetChanged();
        }
    }

    // ---- scrolling ----

    /** Brings row position into view; isOpen scrolls smoothly, otherwise it jumps. */
    public void scrollToItem(int position, boolean isOpen) {
        // The isOpen flag is passed through unchanged as the smooth flag.
        scrollToPosition(position, isOpen);
    }

    public void scrollToPosition(int position, boolean smooth) {
        if (recyclerView == null) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public void onPositionChanged(int position) {
        scrollToPosition(position, false);
    }

    // ---- view mode ----

    /** Shows the files as a list ("listMode") or a grid ("gridMode") and remembers it. */
    @Override
    public void switchViewMode(String viewMode) {
        application.viewMode = viewMode;
        // The choice is saved to preferences before the layout changes, so it persists even when
        // no list exists yet.
        SharedPreferenceUtils.changePrefViewBy(application, viewMode);
        if (fileAdapter != null && recyclerView != null) {
            if (CommonUtils.isGridMode(application)) {
                // A new layout manager is set only when the plain file list exists; the column
                // count comes from CommonUtils.
                recyclerView.setLayoutManager(new GridLayoutManager(activity, CommonUtils.getGridColumn(application)));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            }
            fileAdapter.notifyDataSetChanged();
        }
        onLayoutChanged();
    }

    // ---- modes and selection ----

    /** 1 browse, 2 select, 3/4 search, 6 paste. */
    public void switchMode(int mode) {
        // application.mode still holds the old mode while the adapters and the host are told; the
        // new mode is stored last.
        int old = application.mode;
        if (fileAdapter != null) {
            fileAdapter.setMode(mode);
        }
        if (titledAdapter != null) {
            titledAdapter.setMode(mode);
        }
        // Entering or leaving the select mode runs only when the switch crosses into or out of 2,
        // so switching from 2 to 2 does nothing.
        if (mode == 2 && old != 2) {
            onEnterActionMode();
        } else if (mode != 2 && old == 2) {
            onExitActionMode();
        }
        if (actionListener != null) {
            // Modes 3 and 4 form one search group, so switching from 3 to 4 is not reported, while
            // 1 to 3 reports true and 4 to 1 reports false.
            if ((mode == 3 || mode == 4) != (old == 3 || old == 4)) {
                actionListener.onSearchModeChanged(mode == 3 || mode == 4);
            }
            if ((mode == 6) != (old == 6)) {
                actionListener.onPasteModeChanged(mode == 6);
            }
            actionListener.refreshMode();
        }
        application.setMode(mode);
    }

    public void onEnterActionMode() {
        if (actionListener != null) {
            actionListener.onSelectionStarted();
        }
    }

    public void onExitActionMode() {
        // Leaving the select mode clears the adapters' selection and menuFile before the bottom
        // bar is updated.
        clearSelection();
        refreshSelectionViews();
        if (actionListener != null) {
            actionListener.onSelectionFinished();
        }
    }

    /** Leaves (or enters) the select mode; notify tells the host. */
    public void updateEditMode(boolean editMode, boolean notify) {
        // false always leads to mode 1, even when the select mode began from a search.
        switchMode(editMode ? 2 : 1);
        if (notify) {
            onSelectionChanged();
        }
    }

    /** A long press: enters the select mode if needed and toggles the row. */
    protected void selectItem(int position, int top, boolean isInSelectMode) {
        // The mode switches only when the caller asks for it and select mode is not already on.
        if (isInSelectMode && application.mode != 2) {
            switchMode(2);
        }
        // Category 0 with a titled adapter toggles the titled row; otherwise the plain list row is
        // toggled.
        if (titledAdapter != null && FileCategoryStats.currentCategory == 0) {
            titledAdapter.toggleItem(position);
        } else if (fileAdapter != null) {
            fileAdapter.toggleItem(position);
        }
        onSelectionChanged();
    }

    protected List<FileInfo> getSelectedFiles() {
        if (menuFile != null) {
            // menuFile, when set, is the whole selection, returned in a new mutable list.
            return new ArrayList<FileInfo>(Collections.singletonList(menuFile));
        }
        if (titledAdapter != null && FileCategoryStats.currentCategory == 0) {
            return titledAdapter.getSelectedFiles();
        }
        return fileAdapter == null ? new ArrayList<FileInfo>() : fileAdapter.getSelectedFiles();
    }

    /** Selects the shown files of the given paths (a selection kept over a recreation). */
    public void selectPaths(List<String> paths) {
        switchMode(2);
        for (String path : paths) {
            FileInfo info = new FileInfo(application, new File(path));
            // A path matches only when an equal FileInfo is in the shown list; paths not shown are
            // ignored.
            if (fileAdapter != null && fileAdapter.getFileList().contains(info)) {
                fileAdapter.setSelected(info, true);
            }
        }
        onSelectionChanged();
    }

    public void updateSelectionCount() {
        onSelectionChanged();
    }

    public void onSelectionChanged() {
        onSelectionChanged(getSelectedFiles().size(), 0, application.mode == 2);
    }

    /** Tells the host what the selection allows. */
    protected void onSelectionChanged(int count, int event, boolean editMode) {
        refreshSelectionViews();
        if (actionListener != null) {
            boolean any = count > 0;
            // For example, 1 selected file enables copy, move, delete, share and rename; 3 disable
            // only rename; 0 disable all of them. Select-all stays offered until every row is
            // selected.
            actionListener.updateSelectionState(count, any, !isAllSelected(), any, any, count == 1, any);
        }
    }

    /** The bottom bar of the select mode shows while files are selected. */
    public void refreshSelectionViews() {
        if (bottomMoreOptionLayout != null) {
            // The bar shows only in mode 2 and only while at least one file is selected.
            bottomMoreOptionLayout.setVisibility(application.mode == 2 && !getSelectedFiles().isEmpty()
                    ? View.VISIBLE : View.GONE);
        }
    }

    /** The floating action menu shows over the list. */
    public void enterStatusMode() {
        statusMode = true;
        // Right-to-left layouts use the menu on the left side.
        FloatingActionsMenu menu = isRtl() ? actionsMenuLeft : actionsMenu;
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }
    }

    public void exitStatusMode() {
        statusMode = false;
        // Both menus are collapsed and hidden whatever the layout direction, so neither stays
        // open.
        for (FloatingActionsMenu menu : new FloatingActionsMenu[]{actionsMenu, actionsMenuLeft}) {
            if (menu != null) {
                menu.collapseImmediately();
                menu.setVisibility(View.GONE);
            }
        }
    }

    private boolean isRtl() {
        return activity != null && activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void exitEditMode() {
        updateEditMode(false, true);
    }

    @Override
    public void startSelection() {
        updateEditMode(true, true);
    }

    /** Ends a pick: the host reads the selection, then the select mode ends. */
    @Override
    public void confirmSelection() {
        // Count mode 2 is the private screen's pick. The paths are read before exitEditMode clears
        // the selection, otherwise the list would be empty.
        if (SafeFileCounter.countMode == 2) {
            // the private screen's pick: the picked files become private
            PrivacyModeHelper.getInstance(application).setFilePrivateFlag(application.getPackageName(),
                    getSelectedPaths(), true);
            if (actionListener != null) {
                actionListener.onPrivateFilesChanged();
            }
        }
        if (actionListener != null) {
            actionListener.onSelectionFinished();
        }
        // When the mode was 2, exitEditMode also reaches onSelectionFinished through
        // onExitActionMode.
        exitEditMode();
    }

    @Override
    public void toggleSelectAll() {
        // Select-all flips the current state: if everything is selected, both adapters clear;
        // otherwise both select everything.
        boolean all = isAllSelected();
        if (fileAdapter != null) {
            fileAdapter.setAllSelected(!all);
        }
        if (titledAdapter != null) {
            titledAdapter.setAllSelected(!all);
        }
        onSelectionChanged();
    }

    @Override
    public void clearSelection() {
        // Clearing menuFile makes getSelectedFiles read the adapters again.
        menuFile = null;
        if (fileAdapter != null) {
            fileAdapter.setAllSelected(false);
        }
        if (titledAdapter != null) {
            titledAdapter.setAllSelected(false);
        }
    }

    @Override
    public boolean isAllSelected() {
        // Category 0 with a titled adapter asks that adapter; otherwise the file adapter answers,
        // and with no adapter the answer is false.
        if (titledAdapter != null && FileCategoryStats.currentCategory == 0) {
            return titledAdapter.isAllSelected();
        }
        return fileAdapter != null && fileAdapter.isAllSelected();
    }

    @Override
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<String>();
        for (FileInfo info : getSelectedFiles()) {
            paths.add(info.getFileAbsolutePath());
        }
        return paths;
    }

    @Override
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<String>();
        for (FileInfo info : getSelectedFiles()) {
            names.add(info.getFileName());
        }
        return names;
    }

    // ---- file actions ----

    /** The row's more button (a recents thumbnail): that file alone is selected and the host shows its menu. */
    public void onMoreClick(FileInfo info) {
        // The selection is cleared first, so exactly one file is selected. With no file list,
        // menuFile holds the file and getSelectedFiles returns it alone.
        clearSelection();
        if (fileAdapter != null) {
            fileAdapter.setSelected(info, true);
        } else {
            menuFile = info;
        }
        if (actionListener != null) {
            actionListener.onRequestMenu();
        }
    }

    /** Asks to take the selected files out of the private files; the answer goes to the host. */
    @Override
    public void showRemoveDialog() {
        if (activity == null) {
            return;
        }
        // the private screen knows the answer by the tag
        CommonDialogFragment.newInstance(getFragmentManager(), getString(R.string.remove_private_message),
                "removeprivateDialogTag").show();
        if (actionListener != null) {
            // The host is told that a dialog is up; the answer arrives through onDialogClick.
            actionListener.onDialogShown();
        }
    }

    /** Deletes the selected files and folders through the engine, then reads the listing again. */
    @Override
    public void deleteSelectedFiles() {
        // The selection is read once, before the task starts, and that same list goes to the task.
        List<FileInfo> selected = getSelectedFiles();
        setOperationState(true, selected);
        CommonUtils.getBaseTaskInfo(application, 52, null, TaskInfo.TYPE_DELETE, FileCategoryStats.currentCategory, new TaskResultListener() {
            @Override
            public void sendTaskResult() {
            }

            @Override
            public void onProgress(ProgressInfo progressInfo) {
            }

            @Override
            public void onTaskFinished(TaskInfo task) {
                application.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // operationRunning is cleared directly, not through setOperationState, so
                        // the host hears onOperationFinished and not onOperationCancelled.
                        operationRunning = false;
                        if (actionListener != null) {
                            actionListener.onOperationFinished();
                        }
                        // If the fragment has been detached, the host is still told, but the
                        // select mode and the listing are left as they are.
                        if (isAdded()) {
                            exitEditMode();
                            onRefresh();
                        }
                    }
                });
            }
        }, 1, selected, application.selectedPath, null, null);
    }

    /** The selection leaves the private files; the private screens reload them. */
    @Override
    public void removeSelectedPrivateFiles() {
        PrivacyModeHelper.getInstance(application).setFilePrivateFlag(application.getPackageName(),
                getSelectedPaths(), false);
        exitEditMode();
        if (actionListener != null) {
            actionListener.onPrivateFilesChanged();
        }
    }

    /** A dialog's button other than its action: the dialog closes, the selection stays. */
    @Override
    public void onDialogClick(int which) {
        // Only the positive button of the dialog tagged "DeleteDialogTag" deletes; the static
        // instance is cleared before the delete starts. Any other button only reports a dismissal.
        if (which == DialogInterface.BUTTON_POSITIVE && "DeleteDialogTag".equals(CommonDialogFragment.getDialogTag())) {
            CommonDialogFragment.instance = null;
            deleteSelectedFiles();
        } else if (actionListener != null) {
            actionListener.onDialogDismissed();
        }
    }

    @Override
    public void setOperationState(boolean running, Object operation) {
        // Only a change of state is reported. Starting twice gives one onOperationStarted, and
        // stopping while not running gives nothing.
        boolean was = operationRunning;
        operationRunning = running;
        if (actionListener != null) {
            if (running && !was) {
                actionListener.onOperationStarted();
            } else if (!running && was) {
                actionListener.onOperationCancelled();
            }
        }
    }

    /** Hands the file to the app that views its type. */
    public void openFile(FileInfo info) {
        if (activity == null || info.getFile() == null) {
            return;
        }
        String mime = info.getMime();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(info.getFile()), mime == null ? "*/*" : mime);
        // The receiving app is granted read and write access to the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.msg_unable_open_file_in_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** A safe's file opens like any other; the safe screens decrypt it first. */
    public void openSafeFile(FileInfo info) {
        openFile(info);
    }

    /** The MediaStore URI of the file when the media provider knows it, else its file URI. */
    public Uri contentUri(File file) {
        // The lookup needs a non-null activity; openFile checks it before calling this.
        Uri files = MediaStore.Files.getContentUri("external");
        // The row is found by its _data column equal to the absolute path; a match gives the files
        // URI with the row id appended, such as .../files/42.
        Cursor cursor = activity.getContentResolver().query(files, new String[]{"_id"}, "_data=?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(files, cursor.getString(0));
                }
            } finally {
                // The cursor is closed in every case, including when the match returns early.
                cursor.close();
            }
        }
        return Uri.fromFile(file);
    }

    // ---- rows of the plain file list ----

    /** A tap: toggles the row in the select mode, opens a folder, or opens a file. */
    @Override
    public void onFileItemClick(View view, int position) {
        // A missing adapter or an empty position does nothing.
        FileInfo info = fileAdapter == null ? null : fileAdapter.getItem(position);
        if (info == null) {
            return;
        }
        if (fileAdapter.isMode(2)) {
            fileAdapter.toggleItem(position);
            onSelectionChanged();
        } else if (info.isDirectory()) {
            // Opening a folder from a search ends the search, hiding the keyboard, before the
            // folder is shown.
            if (fileAdapter.isMode(3) || fileAdapter.isMode(4)) {
                // a folder found by the search: the search ends and the folder shows
                CommonUtils.hideSoftInput(activity);
                switchMode(1);
            }
            // The row must be saved before refreshList changes app.selectedPath, so it is stored
            // under the folder being left.
            saveListState();
            enterFolderFlag = true;
            refreshList(info.getFileAbsolutePath(), -1, 1, 1, false, false);
            if (fragmentCallback != null) {
                fragmentCallback.onDirectoryOpened();
            }
        } else if (!fileAdapter.isMode(6)) {
            openFile(info);
        }
    }

    /** A long press selects the row. */
    @Override
    public boolean onFileItemLongClick(View view, int position) {
        // Returning false leaves the long press unconsumed in paste mode or when there is no row.
        if (fileAdapter == null || fileAdapter.isMode(6) || fileAdapter.getItem(position) == null) {
            return false;
        }
        selectItem(position, view.getTop(), true);
        return true;
    }
}
