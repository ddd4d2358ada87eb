/*
 * Chooses between the permission screen and the home grid at start and whenever the permission
 * state may have changed, then swaps one fragment at a time into the browser_content container as
 * the user opens a storage folder, a category, the recents page or a search. listsFragment,
 * fileBrowser and currentFragment are reset together on every swap, so the toolbar and back-key
 * logic can tell which screen is showing from which of them is null. shownPath and pathRoot tie
 * the path bar to the folder the list reports through onPathChanged. The fragment callbacks below
 * each end in refreshTitle, which recomputes the whole toolbar from that shared state. Every swap
 * uses commitNow, so the new fragment is attached before the next line calls into it.
 */
package com.obdarel.filemanager.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.filemanager.OneKeyBoostLauncher;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.WelcomeAdHelper;
import com.obdarel.filemanager.bean.TclCloudsAdList;
import com.obdarel.filemanager.fragment.CategoryFragment;
import com.obdarel.filemanager.guidepager.GuidePagerController;
import com.obdarel.filemanager.internet.TclCloudsPrefLoader;
import com.obdarel.filemanager.internet.TclCloudsRequest;
import com.obdarel.filemanager.setting.rate.RateDialog;
import com.ralrobex.spaceplus.setting.rate.RatePrefs;
import com.obdarel.filemanager.utils.CommonUtil;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.google.gson.Gson;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.obdarel.filemanager.adapter.PathBarAdapter;
import com.obdarel.filemanager.adapter.RecentsAdapter;
import com.obdarel.filemanager.archive.ArchiveTaskRunner;
import com.obdarel.filemanager.fragment.FileBrowserFragment;
import com.obdarel.filemanager.fragment.ListsFragment;
import com.obdarel.filemanager.fragment.PermissionFragment;
import com.obdarel.filemanager.fragment.RecentsFragment;
import com.obdarel.filemanager.launcher.JunkLauncher;
import com.obdarel.filemanager.launcher.QuickNotifyLauncher;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.taskcallback.StorageViewCallback;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.PermissionUtil;
import com.obdarel.filemanager.view.PreviewPopup;
import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen. Without the storage permission it shows the permission screen (welcome on
 * the first request, denied after a refusal). With it, it shows the phone storage's folders (the
 * home page) in the list fragment, a category's list when the home grid asks for one
 * (refreshUi), climbs folders back with the back key, and keeps the toolbar: the title or the
 * folder's path bar, the list / grid switch, the sort choice, the search by name (under the shown
 * folder, or the phone storage from the home), and a menu with junk clean, boost, the quick-tools
 * bar and settings.
 */
public class FileBrowserActivity extends FileBaseActivity implements StorageViewCallback,
        FileBrowserFragment.BrowserActionListener, FileBrowserFragment.FragmentCallback,
        PathBarAdapter.PathClickListener, DialogInterface.OnClickListener {

    /** The settings screen, opened by name: it is a screen of its own. */
    static final String SETTING_ACTIVITY = "com.obdarel.filemanager.setting.SettingActivity";
    /** The code the app's own request at each screen's start uses (PermissionUtil). */
    private static final int REQUEST_STORAGE = PermissionUtil.REQUEST_CODE_APP_PERMISSIONS;
    /**
     * Tag given to the list fragment when showList puts it in the content.
     */
    private static final String LIST_TAG = "list";

    /** The promo tile of the home grid: whether its picture arrived, its picture and its page. */
    public static boolean zhikeAdReady;
    /**
     * Set only together, from the first entry of the ad list; because they are static they outlive
     * this activity, so a later instance finds zhikeAdReady already true and loads the picture
     * without a new request.
     */
    public static String zhikeIconUrl;
    public static String zhikeTargetUrl;

    private Toolbar toolbar;
    private TextView titleText;
    private RecyclerView pathBar;
    private PathBarAdapter pathBarAdapter;
    private ImageView viewButton, sortButton, searchButton;
    /**
     * Its visibility doubles as the "typing a search" state: refreshTitle and onBackPressed read
     * VISIBLE as the field being open.
     */
    private EditText searchEdit;
    /** The list shows search results; they were searched from the home (back goes there). */
    private boolean searchShown, searchFromHome;
    /**
     * Spinner in the custom bar, toggled only through setProgressVisible.
     */
    private View progress;
    /**
     * Non-null exactly while a ListsFragment is the content; the home, recents and permission
     * screens set it to null, and many checks use that null as "no folder or category list shown".
     */
    private ListsFragment listsFragment;
    private PermissionFragment permissionFragment;
    /** The welcome overlay shows again when the screen comes back after this long away. */
    static final long WELCOME_AGAIN_AFTER = 5 * 60 * 1000;
    /**
     * -1 until the first onStop, so onRestart cannot show the overlay before a stop time exists.
     */
    private long stopTime = -1;
    /** The volume root the path bar starts at, and the path it shows. */
    private String pathRoot;
    /**
     * Null on the home page; set by updatePathBar and read by refreshTitle, which shows the path
     * bar only while it is non-null.
     */
    private String shownPath;

    @Override
    public void initViews() {
        setContentView(R.layout.file_browser_main);
        snackbarLayout = (LinearLayout) findViewById(R.id.snackbarlayout);
        snackbarText = (TextView) findViewById(R.id.snackbarlayout_text);
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        // Each pair of fields is given the same view, so code reading either name gets the same
        // object.
        contentLayout = contentFrame;
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBar = appBarLayout;
        appBarChildParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();
        appBarLayoutParams = appBarChildParams;
        appBarParams = appBarChildParams;
        // initToolbar must run before checkPermissions: showHome and showPermissionScreen write to
        // titleText, searchEdit and pathBar, which would still be null otherwise.
        initToolbar();
        initCommonViews();
        checkPermissions();
    }

    /**
     * The cloud values are asked for; the first run shows the guide until its start button, a
     * later start the welcome overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra(EXTRA_SHORTCUT_FOLDER);
        // Without the storage permission the shortcut's folder extra is ignored.
        if (folder != null && hasStoragePermission()) {
            showFolder(folder); // a folder's launcher shortcut
        }
        TclCloudsPrefLoader.load();
        RatePrefs.onAppUsed();
        FrameLayout overlay = (FrameLayout) findViewById(R.id.browser_overlay);
        // The switch defaults to true, so the guide pager shows unless the switch is turned off;
        // otherwise the welcome overlay starts.
        if (FeatureSwitch.getBoolean("main_guide_viewpager", true)) {
            new GuidePagerController(this, overlay, this, getWindow()).show();
        } else {
            new WelcomeAdHelper(this, overlay, this, getWindow()).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // elapsedRealtime counts time in sleep and ignores wall-clock changes, so the gap measured
        // in onRestart is the real time away.
        stopTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Example: stopped at 1,000,000 ms and restarted at 1,400,000 ms gives 400,000 > 300,000,
        // so the overlay shows; a restart at 1,200,000 ms (200,000) does not.
        if (stopTime != -1 && SystemClock.elapsedRealtime() - stopTime > WELCOME_AGAIN_AFTER) {
            new WelcomeAdHelper(this, (FrameLayout) findViewById(R.id.browser_overlay), this, getWindow()).start();
        }
    }

    /**
     * The promo tile of the home grid: with its cloud switch on, the ad list names the tile's
     * picture and page; the home loads the picture (also a new home, once the list was read).
     */
    private void requestPromoTile() {
        // Once a previous response filled the statics, only the picture is reloaded and no new
        // request is made.
        if (zhikeAdReady) {
            ((CategoryFragment) mainCategoryFragment).loadBannerImage();
            return;
        }
        // The cloud value defaults to 0, so nothing is requested unless the cloud config sends a
        // non-zero value.
        if (FeatureSwitch.getCloudInt(this, "filemanager_zhike_ad_open", 0) == 0) {
            return;
        }
        TclCloudsRequest request = new TclCloudsRequest();
        request.setResponseListener(new TclCloudsRequest.ResponseListener() {
            @Override
            public void onResponse(String jsonResult) {
                // An empty response becomes null without calling Gson.
                TclCloudsAdList ads = TextUtils.isEmpty(jsonResult) ? null
                        : new Gson().fromJson(jsonResult, TclCloudsAdList.class);
                // An empty list, or a response that arrives after the activity was destroyed, is
                // dropped.
                if (ads == null || ads.getList() == null || ads.getList().isEmpty() || isDestroyed()) {
                    return;
                }
                // Only the first entry of the list is used.
                zhikeIconUrl = ads.getList().get(0).getIcon();
                zhikeTargetUrl = ads.getList().get(0).getUrl();
                // Ready only when both the picture and the page are non-empty; otherwise the
                // statics hold the values, but no picture is loaded.
                zhikeAdReady = !TextUtils.isEmpty(zhikeIconUrl) && !TextUtils.isEmpty(zhikeTargetUrl);
                // The home grid may have been replaced while the request was out, so the picture
                // loads only if it is still added.
                if (zhikeAdReady && mainCategoryFragment != null && mainCategoryFragment.isAdded()) {
                    ((CategoryFragment) mainCategoryFragment).loadBannerImage();
                }
            }
        });
        // Sends the package name, 1, the country and the version name, as requestTclCloudsADList
        // takes them.
        request.requestTclCloudsADList(getPackageName(), 1, CommonUtil.getCountry(this), CommonUtil.getVersionName());
    }

    @Override
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
        setSupportActionBar(toolbar);
        // The title comes from titleText in the custom bar, so the toolbar's own title is turned
        // off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View bar = getLayoutInflater().inflate(R.layout.browser_actionbar, toolbar, false);
        toolbar.addView(bar);
        titleText = (TextView) bar.findViewById(R.id.browser_title);
        viewButton = (ImageView) bar.findViewById(R.id.browser_view_btn);
        progress = bar.findViewById(R.id.browser_progress);
        pathBar = (RecyclerView) bar.findViewById(R.id.browser_path_bar);
        pathBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts empty; updatePathBar fills it when a folder is shown.
        pathBarAdapter = new PathBarAdapter(toolbar.getContext(), new String[0]);
        pathBarAdapter.setListener(this);
        pathBar.setAdapter(pathBarAdapter);
        viewButton.setOnClickListener(this);
        sortButton = (ImageView) bar.findViewById(R.id.browser_sort_btn);
        sortButton.setOnClickListener(this);
        searchButton = (ImageView) bar.findViewById(R.id.browser_search_btn);
        searchButton.setOnClickListener(this);
        searchEdit = (EditText) bar.findViewById(R.id.browser_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString().trim();
                // Only the keyboard's search action with a non-blank trimmed query searches;
                // returning true consumes every action, so other actions and blank queries do
                // nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !query.isEmpty()) {
                    search(query);
                }
                return true;
            }
        });
    }

    /** Searches the names under the shown folder, or under the phone storage from the home. */
    private void search(String query) {
        CommonUtils.hideSoftInput(this);
        // From the home there is no list yet, so one is created first and the search is marked as
        // started from the home.
        if (listsFragment == null) {
            searchFromHome = true;
            setHomePage(false);
            showList();
        } else if (!searchShown) {
            searchFromHome = false;
        }
        // Example: from a folder with app.selectedPath "/storage/emulated/0/DCIM" the search
        // covers that folder; from the home, or with no selected path, it covers the phone storage
        // path.
        String root = searchFromHome || app.selectedPath == null ? storageManager.getPhonePath() : app.selectedPath;
        listsFragment.search(root, query);
    }

    /** Shows the search field in the bar (over the title), or hides it. */
    private void showSearchBar(boolean show) {
        searchEdit.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Clears the previous query each time the field opens.
            searchEdit.setText("");
            searchEdit.requestFocus();
        } else {
            CommonUtils.hideSoftInput(this);
        }
        // refreshTitle hides the title, path bar and search button while the field is visible, and
        // restores them when it is hidden.
        refreshTitle();
    }

    /** With the storage permissions the home page shows, otherwise the permission screen. */
    @Override
    public void checkPermissions() {
        if (hasStoragePermission()) {
            showHome();
        } else {
            showPermissionScreen();
        }
    }

    private void showPermissionScreen() {
        // One instance is kept and reused whenever the screen returns.
        if (permissionFragment == null) {
            permissionFragment = new PermissionFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.browser_content, permissionFragment).commitNow();
        // Clearing the browser references makes back and the toolbar treat this screen as one with
        // no list.
        listsFragment = null;
        fileBrowser = null;
        currentFragment = null;
        titleText.setText(R.string.app_name);
        showPathBar(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the base class.
        if (requestCode != REQUEST_STORAGE && requestCode != 3) {
            return;
        }
        // An empty result array, which a cancelled request gives, counts as denied; any single
        // denial makes the result false, e.g. [GRANTED, DENIED].
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            showHome();
        } else {
            // showPermissionScreen runs before showPermissionState because it creates
            // permissionFragment when it is null.
            PermissionUtil.setSecondRequestPermission(this);
            showPermissionScreen();
            permissionFragment.showPermissionState(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the permission may have been granted in the system settings meanwhile
        if (permissionFragment != null && permissionFragment.isAdded() && hasStoragePermission()) {
            showHome();
        }
        // The promo tile and the rate dialog are considered only while the home grid is attached.
        if (mainCategoryFragment != null && mainCategoryFragment.isAdded()) {
            requestPromoTile();
            // checkAndShow returns the dialog to show, or null when none is due.
            RateDialog rate = new RateDialog(this).checkAndShow();
            if (rate != null) {
                rate.show();
            }
        }
    }

    /** The home page: the category grid, the storage bars and the shortcuts (CategoryFragment). */
    public void showHome() {
        // Home statistics restart from a reset on each visit to the home.
        FileCategoryStats.getInstance(this).reset();
        FileCategoryStats.categoryType = 2;
        if (mainCategoryFragment == null) {
            mainCategoryFragment = new CategoryFragment();
        }
        listsFragment = null;
        fileBrowser = null;
        currentFragment = null;
        shownPath = null;
        app.selectedPath = null; // no folder is shown: a category list opened from here selects on a long press
        searchShown = false;
        // The field is hidden directly instead of through showSearchBar; the single refreshTitle
        // at the end covers it.
        searchEdit.setVisibility(View.GONE);
        setHomePage(true);
        // commitNow lets refreshTitle find the grid through getContentFragment, which makes the
        // search button visible.
        getFragmentManager().beginTransaction().replace(R.id.browser_content, mainCategoryFragment).commitNow();
        refreshTitle();
    }

    /**
     * A volume's folders, from the home's storage rows. A copy or cut waiting for its folder (mode 6)
     * stays waiting there, with the floating paste button.
     */
    private void showFolder(String root) {
        if (root != null) {
            FileCategoryStats.categoryType = 2;
            setHomePage(false);
            ListsFragment list = showList();
            // showList has already put the list into mode 6; enterStatusMode adds the waiting
            // state's display on top of that.
            if (app.mode == 6) {
                list.enterStatusMode();
            }
            // Opens the volume root as a plain folder, with -1 as the category, as onPathClick
            // does.
            list.refreshList(root, -1, 1, 1, false, false);
        }
    }

    /** A new list fragment in the content, bound as the browser; a copy or cut waiting for its folder (mode 6) keeps waiting. */
    private ListsFragment showList() {
        // Mode is read before setMode(1) resets it; this is the only way the waiting copy or cut
        // carries over to the new fragment.
        boolean paste = app.mode == 6;
        app.setMode(1);
        listsFragment = new ListsFragment();
        // commitNow attaches the fragment before switchMode and the caller's refreshList run on
        // it.
        getFragmentManager().beginTransaction().replace(R.id.browser_content, listsFragment, LIST_TAG).commitNow();
        fileBrowser = listsFragment;
        currentFragment = listsFragment;
        if (paste) {
            listsFragment.switchMode(6);
        }
        return listsFragment;
    }

    /** The recents page: the files changed since yesterday, grouped by how long ago. */
    public void showRecents() {
        setHomePage(false);
        RecentsFragment recents = new RecentsFragment();
        getFragmentManager().beginTransaction().replace(R.id.browser_content, recents).commitNow();
        // With listsFragment null, the view and sort buttons hide, and back returns home through
        // its RecentsFragment branch.
        listsFragment = null;
        fileBrowser = recents;
        currentFragment = recents;
        recents.refreshList(null, FileCategoryStats.RECENT, 2, 1, false, false);
    }

    /** The home grid's category tap: that category's list (FileCategoryStats.currentCategory). */
    @Override
    public void refreshUi() {
        int category = FileCategoryStats.currentCategory;
        // No category chosen (negative) or no permission leaves the screen as it is.
        if (category < 0 || !hasStoragePermission()) {
            return;
        }
        setHomePage(false);
        // The refresh mode is derived from the category alone, since no path is given.
        showList().refreshList(null, category, CommonUtils.getRefreshMode(null, category), 1, false, false);
        refreshTitle();
    }

    /** The landscape home's storage rows belong to the home grid; nothing else shows them. */
    @Override
    public void refreshStorageInfoUiForLand(View view) {
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    /** Ads are not shown, so there is no ad area to size. */
    public void updateAdLayout(float weight) {
    }

    /** The welcome overlay closed: the screen under it shows. */
    public void onWelcomeAdDismissed() {
        // contentLayout is shown again once the overlay closes.
        contentLayout.setVisibility(View.VISIBLE);
        refreshToolbar();
    }

    @Override
    public void onBackPressed() {
        FileBrowserFragment browser = listsFragment;
        // Checks run in priority order: a selection ends first, then an open search, then one
        // folder up, then back to the home. Example: inside a folder search with items selected,
        // the first back ends the selection and the second leaves the search.
        if (browser != null && app.mode == 2) {
            browser.exitEditMode();
        } else if (searchEdit.getVisibility() == View.VISIBLE || searchShown) {
            leaveSearch();
        } else if (browser != null && browser.canNavigateUp()) {
            browser.navigateUp();
        } else if (browser != null || currentFragment instanceof RecentsFragment) {
            showHome();
        } else {
            // Only the home page (or the permission screen) passes back to the base class.
            super.onBackPressed();
        }
    }

    /** Back from the search: the home, or the folder, it was searched from. */
    private void leaveSearch() {
        // Captured before it is cleared, to decide where to return.
        boolean shown = searchShown;
        searchShown = false;
        showSearchBar(false);
        // A search begun from the home rebuilds the home; one begun in a folder switches the list
        // back to mode 1 and reloads that folder. If only the field was open and no results were
        // shown, hiding it is all that happens.
        if (shown && searchFromHome) {
            app.setMode(1);
            showHome();
        } else if (shown && listsFragment != null) {
            listsFragment.switchMode(1);
            listsFragment.onRefresh();
        }
    }

    // ---- toolbar ----

    @Override
    public void refreshTitle(int selectedCount) {
        super.refreshTitle(selectedCount);
        if (titleText == null) {
            return;
        }
        // A list counts only while showAppTitle is false; otherwise the app name branch applies.
        boolean list = listsFragment != null && !showAppTitle;
        boolean searching = searchEdit.getVisibility() == View.VISIBLE;
        // The open search field overrides every other title state.
        if (searching) {
            titleText.setVisibility(View.GONE);
            pathBar.setVisibility(View.GONE);
        } else if (list && app.mode == 2) {
            // Reads the selectedCount field, not the parameter.
            titleText.setText(getString(R.string.browser_selected, this.selectedCount));
            showPathBar(false);
        } else if (list && CommonUtils.isCategoryMode()) {
            String[] names = getResources().getStringArray(R.array.browser_category_titles);
            int category = FileCategoryStats.currentCategory;
            // An out-of-range category falls back to the app name, e.g. category 9 with 8 titles.
            titleText.setText(category >= 0 && category < names.length ? names[category] : getString(R.string.app_name));
            showPathBar(false);
        } else if (list && shownPath != null) {
            showPathBar(true);
        } else {
            titleText.setText(R.string.app_name);
            showPathBar(false);
        }
        viewButton.setVisibility(listsFragment != null ? View.VISIBLE : View.GONE);
        sortButton.setVisibility(listsFragment != null ? View.VISIBLE : View.GONE);
        // not while selecting or while a copy or cut waits for its folder
        boolean searchable = app.mode == 1 && (listsFragment != null ? !CommonUtils.isCategoryMode()
                : mainCategoryFragment != null && getContentFragment() == mainCategoryFragment);
        searchButton.setVisibility(searchable && !searching ? View.VISIBLE : View.GONE);
    }

    private void showPathBar(boolean show) {
        // The path bar and the title are always shown one at a time.
        pathBar.setVisibility(show ? View.VISIBLE : View.GONE);
        titleText.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** The path bar: a hidden root, the volume's name, then each folder under it. */
    private void updatePathBar(String path) {
        shownPath = path;
        String[] roots = {storageManager.getPhonePath(), storageManager.getSdPath(), storageManager.getOtgPath()};
        int[] names = {R.string.browser_phone_storage, R.string.browser_sd_card, R.string.browser_usb_otg};
        pathRoot = null;
        List<String> segments = new ArrayList<String>();
        // Segment 0 is the hidden root; onPathClick ignores taps on it.
        segments.add("/");
        // Roots are tried in the order phone, SD, OTG; a null root is skipped and the first match
        // ends the loop.
        for (int i = 0; i < roots.length && pathRoot == null; i++) {
            // Matching root + "/" keeps "/storage/emulated/01" from matching the root
            // "/storage/emulated/0".
            if (roots[i] != null && (path.equals(roots[i]) || path.startsWith(roots[i] + "/"))) {
                pathRoot = roots[i];
                segments.add(getString(names[i]));
            }
        }
        // Example: phone root "/storage/emulated/0" and path "/storage/emulated/0/DCIM/Camera"
        // give "/", the phone storage name, "DCIM", "Camera". With no matching root, every part of
        // the full path becomes a segment after "/".
        String rest = pathRoot == null ? path : path.substring(pathRoot.length());
        for (String part : rest.split("/")) {
            if (!part.isEmpty()) {
                segments.add(part);
            }
        }
        pathBarAdapter.setPathSegments(segments.toArray(new String[segments.size()]));
        // Scrolls so the deepest folder is in view.
        pathBarAdapter.scrollToEnd(pathBar);
    }

    /** A segment of the path bar: that folder shows. */
    @Override
    public void onPathClick(int position) {
        if (listsFragment == null || shownPath == null || position == 0) {
            return;
        }
        String path = pathRoot != null ? pathRoot : "";
        String rest = pathRoot == null ? shownPath : shownPath.substring(pathRoot.length());
        // With a root, segment 1 is the volume name, so the folder parts start one position later.
        int skip = pathRoot != null ? 1 : 0;
        int index = 0;
        for (String part : rest.split("/")) {
            if (!part.isEmpty()) {
                // Example: root R, shownPath R/DCIM/Camera: position 1 stops at once and gives R;
                // position 2 adds DCIM, then stops at Camera (2 + 1 > 2) and gives R/DCIM. With no
                // root, "/a/b" at position 1 gives "/a".
                if (++index + skip > position) {
                    break;
                }
                path += "/" + part;
            }
        }
        // Tapping the segment already shown does nothing.
        if (!path.equals(shownPath)) {
            // The list's state is saved before it moves to the other folder.
            listsFragment.saveListState();
            // An empty path, possible only when no root matched, becomes "/".
            listsFragment.refreshList(path.isEmpty() ? "/" : path, -1, 1, 1, false, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        selectAllItem = menu.findItem(R.id.browser_menu_select_all);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean edit = listsFragment != null && app.mode == 2;
        menu.findItem(R.id.browser_menu_select_all).setVisible(edit);
        // The tools group shows when menuVisible is set or on the home page, and never while
        // selecting.
        menu.setGroupVisible(R.id.browser_menu_tools, (menuVisible || homePage) && !edit);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Without the permission this branch is skipped, and the item falls through to the base
        // class.
        if (id == R.id.browser_menu_recents && hasStoragePermission()) {
            showRecents();
        } else if (id == R.id.browser_menu_junk) {
            AnalyticsEvents.reportEvent(AnalyticsEvents.sidebarJunkcleanPv);
            JunkLauncher.startJunkPage(this, "5021");
        } else if (id == R.id.browser_menu_boost) {
            AnalyticsEvents.reportEvent(AnalyticsEvents.sidebarPhoneboostPv);
            OneKeyBoostLauncher.startBoost(this, getString(R.string.browser_menu_boost));
        } else if (id == R.id.browser_menu_quick_bar) {
            QuickNotifyLauncher.startQuickNotifyBar(this, "5021");
        } else if (id == R.id.browser_menu_settings) {
            AnalyticsEvents.reportEvent(AnalyticsEvents.sidebarSettingPv);
            try {
                // Opened by class name; if no such activity is found, a toast shows instead of a
                // crash.
                startActivity(new Intent().setClassName(this, SETTING_ACTIVITY));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.browser_no_settings, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.browser_menu_select_all && fileBrowser != null) {
            fileBrowser.toggleSelectAll();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.browser_view_btn) {
            showPopupMenu(1, v);
        } else if (v.getId() == R.id.browser_sort_btn) {
            showPopupMenu(2, v);
        } else if (v.getId() == R.id.browser_search_btn) {
            showSearchBar(true);
        } else if (v.getId() == R.id.phone_storage_container) {
            // The storage rows' taps come here; showFolder does nothing for a null path, such as a
            // missing SD card or OTG device.
            showFolder(storageManager.getPhonePath());
        } else if (v.getId() == R.id.sd_storage_container) {
            showFolder(storageManager.getSdPath());
        } else if (v.getId() == R.id.external_storage_container) {
            showFolder(storageManager.getOtgPath());
        } else {
            super.onClick(v);
        }
    }

    /** A dialog's buttons go to the browser. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no browser shown, dialog buttons do nothing.
        if (fileBrowser != null) {
            fileBrowser.onDialogClick(which);
        }
    }

    // ---- what the browser tells ----

    @Override
    public void onPathChanged(String path) {
        // Any navigation ends the "results shown" state.
        searchShown = false;
        // The home flag is true only at the phone storage root itself.
        setHomePage(path.equals(storageManager.getPhonePath()));
        updatePathBar(path);
        refreshTitle();
        // The menu is rebuilt because the tools group depends on homePage.
        invalidateOptionsMenu();
    }

    @Override
    public void onFileListRefreshed() {
        setProgressVisible(false);
        refreshTitle();
    }

    @Override
    public void updateSelectionState(int selectedCount, boolean canCopy, boolean canSelectAll, boolean canMove,
            boolean canDelete, boolean canRename, boolean canShare) {
        // The stored flags are kept on the activity for the menu rebuilt below; canSelectAll is
        // not stored.
        this.canCopy = canCopy;
        this.canMove = canMove;
        this.canDelete = canDelete;
        this.canRename = canRename;
        this.canShare = canShare;
        refreshTitle(selectedCount);
        invalidateOptionsMenu();
    }

    @Override
    public void refreshMode() {
        refreshTitle();
        invalidateOptionsMenu();
    }

    @Override
    public void onSelectionStarted() {
        // A selection starts with a count of zero.
        refreshTitle(0);
    }

    @Override
    public void onSelectionFinished() {
        refreshTitle();
    }

    /** A recents thumbnail's tap: that file's more menu by it; its items come to onClick. */
    @Override
    public void onRequestMenu() {
        // Only the recents page with a file chosen for its menu gets one.
        if (currentFragment instanceof RecentsFragment && currentFragment.menuFile != null) {
            FileInfo file = currentFragment.menuFile;
            RecentsAdapter recents = (RecentsAdapter) ((RecyclerView) currentFragment.getView().findViewById(R.id.list_view)).getAdapter();
            // The archive flag is true when getFormatType returns non-zero for the file name.
            View menu = recents.createMoreMenuView(ArchiveTaskRunner.getFormatType(file.getFileName()) != 0, false, false, true,
                    file.isDirectory(), FileCategoryStats.categoryType == 2, FileCategoryStats.categoryType);
            previewPopup = new PreviewPopup(menu, getResources().getDimensionPixelSize(R.dimen.browser_popup_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT, this);
            // The offsets come from the recents adapter, placing the popup next to the tapped
            // item's anchor.
            previewPopup.showAtAnchor(currentFragment.menuAnchor, recents.getItemMenuXOffset(), recents.getItemMenuYOffset());
        }
    }

    /** The search ended by opening a folder or selecting: the search field goes. */
    @Override
    public void onSearchModeChanged(boolean enabled) {
        // Hides the field only if it is still open, so the title refresh runs once.
        if (!enabled && searchEdit.getVisibility() == View.VISIBLE) {
            showSearchBar(false);
        }
    }

    @Override
    public void onOperationStarted() {
        setProgressVisible(true);
    }

    @Override
    public void onOperationCancelled() {
        setProgressVisible(false);
    }

    @Override
    public void onOperationFinished() {
        setProgressVisible(false);
    }

    @Override
    public void onPasteModeChanged(boolean enabled) {
        // When paste mode ends, the list redraws its status display.
        if (!enabled && listsFragment != null) {
            listsFragment.refreshStatusMode();
        }
    }

    @Override
    public void onPrivateFilesChanged() {
    }

    @Override
    public void onFileRenamed(String fileName) {
    }

    @Override
    public void onDialogShown() {
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onSearchStarted() {
        // Marks results as shown, so back leaves the search; onPathChanged clears the mark.
        searchShown = true;
        setProgressVisible(true);
    }

    /** The results came through onFileListRefreshed, which hid the progress and set the title. */
    @Override
    public void onSearchFinished() {
    }

    @Override
    public void onDirectoryOpened() {
    }

    @Override
    public void updateState(boolean enabled) {
    }

    /** The fragment shown in the content. */
    Fragment getContentFragment() {
        // refreshTitle uses this to tell whether the home grid is really the content.
        return getFragmentManager().findFragmentById(R.id.browser_content);
    }
}
