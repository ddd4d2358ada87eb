package com.obdarel.filemanager.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import com.obdarel.filemanager.FileBrowserCallback;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.SortMenuAdapter;
import com.obdarel.filemanager.fragment.FileBrowserFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.view.PreviewPopup;

import java.util.ArrayList;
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
public class FileBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Storage permissions every file screen needs. */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static int savedMode;
    public static int savedCountMode = 1;
    public static int savedCategory;
    public static int savedState;
    public static boolean savedSelectionMode;
    public static long lastTapTime;
    public static long savedTapTime;
    public static List<String> savedPaths = new ArrayList<String>();
    public static List<String> savedNames = new ArrayList<String>();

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
    protected MenuItem selectAllItem;

    protected FileManagerApplication mApplication;
    protected FileManagerApplication app;
    protected StorageManager2 storageManager;
    protected FileBrowserCallback fileBrowser;
    protected FileBrowserFragment currentFragment;
    protected Fragment mainCategoryFragment;
    protected PreviewPopup previewPopup;

    protected int selectedCount;
    protected boolean canCopy, canMove, canDelete, canRename, canShare;
    /** The permissions each screen asks for, by its class name. */
    protected Map<String, String[]> permissionMap = new HashMap<String, String[]>();
    protected int permissionRetry = 1;

    protected View floatingButtonContainer;
    protected ImageButton floatingButton;
    protected LinearLayout copyMoveStorageLayout, phoneStorageLayout, sdStorageLayout, otgStorageLayout;

    /** What the shown page asks of the toolbar (updateActionBar and its other names). */
    protected boolean showAppTitle, recentsPage, homeActions, menuVisible = true, homePage;
    private int popupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = FileManagerApplication.getInstance();
        app = mApplication;
        storageManager = StorageManager2.getInstance();
        storageManager.refresh(this);
        permissionMap.put(getClass().getName(), STORAGE_PERMISSIONS);
        initLayout();
        initViews();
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
        if (topBar instanceof RelativeLayout) {
            normalBar = (RelativeLayout) topBar;
        }
    }

    /** Asks for the storage permissions of this screen that are not granted yet. */
    public void checkPermissions() {
        String[] permissions = permissionMap.get(getClass().getName());
        if (permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 3);
        }
    }

    /** Whether every storage permission is granted. */
    protected boolean hasStoragePermission() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The permission screen's settings row opens the app's system settings. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permission_setting_layout) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        }
    }

    protected void updateCategoryView() {
    }

    /** Shows the listing of path in the browser. */
    protected void refreshFileList(String path) {
        if (fileBrowser != null) {
            fileBrowser.refreshList(path, -1, 1, 1, false, false);
        }
    }

    /** The content of the screen's more menu; the screens with one build it. */
    public View createMoreMenu() {
        return null;
    }

    /** A volume was mounted or removed: the volumes are read again. */
    public void onStorageStateChanged(String path) {
        storageManager = StorageManager2.getInstance();
        storageManager.refresh(this);
    }

    public void refreshTitle() {
        refreshTitle(-1);
    }

    /** Shows the title for selectedCount selected files (-1: the count kept in selectedCount). */
    public void refreshTitle(int selectedCount) {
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
            topBar.setVisibility(normal ? View.VISIBLE : View.GONE);
        }
        if (editBar != null) {
            editBar.setVisibility(normal ? View.GONE : View.VISIBLE);
        }
    }

    void setActionBarBackground(Drawable drawable) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(drawable);
        }
    }

    /** Type 1: how the files show (list or grid); type 2: how they sort (name, time, size, type). */
    void showPopupMenu(int type, View anchor) {
        popupType = type;
        List<String> options = Arrays.asList(getResources().getStringArray(
                type == 1 ? R.array.browser_view_options : R.array.browser_sort_options));
        SortMenuAdapter adapter = new SortMenuAdapter(this, options, type);
        adapter.setSelectedIndex(type == 1 ? (CommonUtils.isGridMode(app) ? 1 : 0) : sortIndex(app.sortType));
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPopupItemClick(popupType, position);
            }
        });
        previewPopup = new PreviewPopup(list, getResources().getDimensionPixelSize(R.dimen.browser_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, this);
        previewPopup.showAtLocation(anchor, 0, 0);
    }

    /** A choice of the view or sort popup: the browser shows the files that way. */
    protected void onPopupItemClick(int type, int position) {
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
        if (fileBrowser == null) {
            return;
        }
        if (type == 1) {
            fileBrowser.switchViewMode(position == 1 ? "gridMode" : "listMode");
        } else {
            app.sortType = SORT_TYPES[position];
            if (fileBrowser instanceof FileBrowserFragment) {
                ((FileBrowserFragment) fileBrowser).onRefresh();
            }
        }
    }

    /** The sort popup's rows (name, time, size, type) as FileComparators' sort types. */
    private static final int[] SORT_TYPES = {FileComparators.SORT_NAME, FileComparators.SORT_TIME,
            FileComparators.SORT_SIZE, FileComparators.SORT_TYPE};

    private static int sortIndex(int sortType) {
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i] == sortType) {
                return i;
            }
        }
        return 0;
    }

    void updatePopupPosition(View anchor) {
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.updateDisplay(this);
        }
    }

    void updateMenuState() {
        if (selectAllItem != null) {
            selectAllItem.setEnabled(selectedCount >= 0);
        }
        invalidateOptionsMenu();
    }

    /** Before the list shows again after a recreation: the category it showed. */
    void prepareRestore() {
        FileCategoryStats.currentCategory = savedCategory;
    }

    /** After the list shows again: the files selected before the recreation are selected. */
    void restoreSelection() {
        if (fileBrowser instanceof FileBrowserFragment && !savedPaths.isEmpty()) {
            ((FileBrowserFragment) fileBrowser).selectPaths(savedPaths);
        }
    }

    Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    // ---- what the pages ask of the toolbar ----

    /** showAppTitle: the app's title instead of the list's; recents / home: which home page. */
    public void updateActionBar(boolean showAppTitle, boolean recents, boolean home) {
        this.showAppTitle = showAppTitle;
        this.recentsPage = recents;
        this.homeActions = home;
        refreshToolbar();
    }

    public void updateMenu(boolean showAppTitle, boolean recents, boolean home) {
        updateActionBar(showAppTitle, recents, home);
    }

    public void updateToolbarState(boolean showAppTitle, boolean recents, boolean home) {
        updateActionBar(showAppTitle, recents, home);
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        invalidateOptionsMenu();
    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    public void refreshToolbar() {
        refreshTitle();
        invalidateOptionsMenu();
    }

    public void setToolbarVisible(boolean visible) {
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
            selectAllItem.setChecked(allSelected);
        }
    }
}
