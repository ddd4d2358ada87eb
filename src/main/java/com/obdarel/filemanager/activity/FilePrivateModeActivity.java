/*
 * Runs the private-area screen. It swaps R.id.layout_content between a PrivateCategoryFragment and
 * a ListsFragment, and keeps the custom toolbar's more, sort, OK and edit-back buttons in step
 * with whichever is shown. The browser and selection listener that receive commands are picked up
 * in onAttachFragment, bindBrowser and enterCategoryMode, and the browser is also registered with
 * the application's SelectionTracker. What is visible depends on a stored mode (1 or 2, written by
 * saveMode and read by getMode) together with static fields on SafeFileCounter and
 * FileCategoryStats, which onDestroy resets. initViews uses the saved* fields that
 * onSaveInstanceState filled to choose the first screen, and showSafeLayout shows the list when
 * the private file count is above zero and the category view otherwise.
 */
package com.obdarel.filemanager.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarel.filemanager.FileBrowserCallback;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.FileSelectionListener;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.dialog.CommonDialogFragment;
import com.obdarel.filemanager.dialog.DialogHelper;
import com.obdarel.filemanager.fragment.CategoryFragment;
import com.obdarel.filemanager.fragment.FileBrowserFragment;
import com.obdarel.filemanager.fragment.ListsFragment;
import com.obdarel.filemanager.fragment.PrivateCategoryFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.singleton.SelectionTracker;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.PermissionUtil;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.view.PreviewPopup;

import java.io.File;
import java.util.Locale;

public class FilePrivateModeActivity extends FileBaseActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, FileBrowserFragment.BrowserActionListener, PrivateCategoryFragment.CategoryFragmentListener {

    /**
     * Fetched again each time a transaction is started, so it is never read from a stale activity.
     */
    FragmentManager fragmentManager;
    /**
     * Holds the most recent transaction started by showSafeCategory, showCategoryView or
     * showSafeLayout; each one commits it straight away with commitAllowingStateLoss, so
     * committing after onSaveInstanceState does not throw.
     */
    FragmentTransaction pendingTransaction;

    private String safePath;
    /**
     * Compared by identity against categoryFragment and listsFragment to decide every button
     * layout and back step. Because it is static, every instance shares it, and onDestroy sets it
     * to null.
     */
    public static Fragment currentFragment;
    /**
     * Handed to the category fragment through setCategoryName and also stored with
     * changeSafePrefCurrTag.
     */
    private String currentTag = "category";

    public ImageView moreButton;

    /**
     * Created lazily in initViews and kept for the activity's lifetime, so identity checks against
     * currentFragment keep working across swaps.
     */
    public PrivateCategoryFragment categoryFragment = null;

    /**
     * Set when a FileSelectionListener fragment attaches and again in enterCategoryMode. Its
     * isSelectionMode decides whether the more button is shown on the category view.
     */
    private FileSelectionListener selectionListener;

    protected ListsFragment listsFragment;
    private LayoutInflater layoutInflater;
    /**
     * Recorded once in initViews, and only if the primary volume is mounted. onStorageStateChanged
     * compares it with safeParentPath.
     */
    private String primaryRootPath;
    private String secondaryRootPath;

    private ImageView editBackButton;
    public ImageView okButton;
    private ImageView sortButton;
    /**
     * Static, so refreshTitle, resetTitle and the category swaps write to the title view of the
     * last toolbar built.
     */
    public static TextView titleText;


    /**
     * Shows the private file count beside the title while the list is shown in count mode 1.
     */
    private TextView countText;


    protected RelativeLayout contentFrame=null;
    public boolean menuVisible =false;
    private Toolbar toolbar = null;
    /**
     * Released and set to null only through releaseWakeLock when an operation finishes.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Parent directory of the stored safe root. Matching it against a root path tells which volume
     * holds the private files.
     */
    private String safeParentPath;
    /**
     * Static flag set by onSaveInstanceState. It lets the next initViews reopen the category view
     * when selection mode was on, and it is cleared once used or when back leaves the screen.
     */
    private static boolean safeModeSaved=false;
    @Override
    public void onAttachFragment(Fragment childFragment) {
        try {
            if (childFragment instanceof FileBrowserCallback) {
                fileBrowser = (FileBrowserCallback) childFragment;
            }
            if (childFragment instanceof FileSelectionListener) {
                selectionListener = (FileSelectionListener) childFragment;
            }
            app = FileManagerApplication.getInstance();
            if (app != null && fileBrowser != null) {
                app.selectionTracker = SelectionTracker.getInstance(fileBrowser);
                app.setSelectionTracker(app.selectionTracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttachFragment(childFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(app!=null){
            // Private screen mode 3 applies while this activity is in front; onDestroy sets it
            // back to 1.
            app.privateScreenMode = 3;
        }
    }

    @Override
    public void initToolbar() {

        // Builds the custom action bar once the layout is set; initViews calls this after
        // setContentView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        View mActionBarView = layoutInflater.inflate(R.layout.private_actionbar, null);

        // The getSupportActionBar calls below depend on this toolbar being installed first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        toolbar.addView(mActionBarView, lp);
        Resources res = getResources();
        Drawable bg = res.getDrawable(R.drawable.ic_back_block);
        getSupportActionBar().setHomeAsUpIndicator(bg);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        moreButton = (ImageView) mActionBarView.findViewById(R.id.private_more_btn);
        editBackButton = (ImageView) mActionBarView.findViewById(R.id.private_edit_back);
        sortButton = (ImageView) mActionBarView.findViewById(R.id.private_sort_btn);
        titleText = (TextView) mActionBarView.findViewById(R.id.private_path_text);
        okButton = (ImageView) mActionBarView.findViewById(R.id.private_ok_btn);
        // Edit-back, sort and OK start hidden; updateButtons and updateMenuButtons reveal them
        // later according to fragment and mode.
        editBackButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        editBackButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        titleText.setText(getTitleString());

    }

    @Override
    public void initViews() {

        // The content view must be set before any findViewById below, or those lookups find
        // nothing.
        setContentView(R.layout.private_main);
        snackbarLayout = (LinearLayout) findViewById(R.id.snackbarlayout);
        snackbarText = (TextView) findViewById(R.id.snackbarlayout_text);

        contentLayout = (RelativeLayout) findViewById(R.id.content_frame);
        appBar = (AppBarLayout) findViewById(R.id.appbar);

        // Both fragments are created fresh on every initViews, so identity checks only ever match
        // this instance's fragments.
        listsFragment = new ListsFragment();
        mainCategoryFragment = new CategoryFragment();

        appBarParams = (AppBarLayout.LayoutParams) appBar.getChildAt(0).getLayoutParams();

        initToolbar();
        initCommonViews();

        Intent intent = getIntent();

        app = FileManagerApplication.getInstance();
        // A tracker is registered here only if none exists yet; onAttachFragment and bindBrowser
        // replace it later.
        if (app != null && fileBrowser != null && app.selectionTracker == null) {
            app.selectionTracker = SelectionTracker.getInstance(fileBrowser);
            app.setSelectionTracker(app.selectionTracker);
        }
        if (intent != null) {
            safePath = intent.getStringExtra("currentsafepath");
        }
        // When no view-by preference is stored, "listMode" is written as the default and
        // app.viewMode is left untouched; otherwise the stored value is copied into app.viewMode.
        if (SharedPreferenceUtils.getPrefsViewBy(this) == null || SharedPreferenceUtils.getPrefsViewBy(this).equals("")) {
            SharedPreferenceUtils.changePrefViewBy(this, "listMode");
        } else {
            app.viewMode = SharedPreferenceUtils.getPrefsViewBy(this);
        }
        currentTag = "category";
        countText = (TextView) findViewById(R.id.private_count_text);
        SharedPreferenceUtils.changeSafePrefCurrTag(app, "category");
        // Computed once here; a safe root changed later is not picked up by onStorageStateChanged.
        if (SharedPreferenceUtils.getCurrentSafeRoot(this) != null) {
            safeParentPath = new File(SharedPreferenceUtils.getCurrentSafeRoot(this)).getParent();
        }
        if (storageManager != null) {

            if (storageManager.isPrimaryMounted()) {
                primaryRootPath = storageManager.getPrimaryPath();
            }
            if (storageManager.isSecondaryMounted()) {
                secondaryRootPath = storageManager.getSecondaryPath();
            }
        }
        if (listsFragment == null) {
            listsFragment = new ListsFragment();
        }

        if (categoryFragment == null) {
            categoryFragment = new PrivateCategoryFragment();
            categoryFragment.setCategoryName(currentTag);
        }
        // Requests permissions before any content is chosen; the answer comes back in
        // onRequestPermissionsResult with code 3.
        checkPermissions();
        // Picks the first screen from the saved fields. With savedMode 1, the category view is
        // reopened only if a save happened while selection mode was on and private files exist;
        // otherwise showSafeLayout decides. With savedMode 2, mode 2 is stored so that
        // onRestoreInstanceState rebuilds the list, and count mode 2 is carried back into
        // SafeFileCounter.
        if (savedMode == 1) {
            if (safeModeSaved &&savedSelectionMode&&SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this)>0) {
                safeModeSaved = false;
                showSafeCategory();
            } else
                showSafeLayout();
        } else if (savedMode == 2 && savedCountMode == 1) {
            saveMode(2);
            savedMode = 1;
        } else if (savedMode == 2 && savedCountMode == 2) {
            saveMode(2);
            savedMode = 1;
            SafeFileCounter.countMode = savedCountMode;
            savedCountMode = 1;
        }
        // Cleared so the saved selection flag applies to one restore only.
        savedSelectionMode = false;
        updateButtons();
        updateButtons();
    }
    /**
     * Shows the category view directly rather than through showFragment, so enterCategoryMode does
     * not run and the current selection is not cleared. It also marks SafeFileCounter as ready and
     * hides more and sort.
     */
    public void showSafeCategory(){
        SafeFileCounter.isReady = true;
        moreButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        fragmentManager = getFragmentManager();
        if(fragmentManager!=null) {
            pendingTransaction = fragmentManager.beginTransaction();
        }
        if(pendingTransaction!=null){
            currentFragment = categoryFragment;
            pendingTransaction.replace(R.id.layout_content, categoryFragment).commitAllowingStateLoss();
            titleText.setText(R.string.safe_activity_title);
        }
    }
    @Override
    public void checkPermissions() {
        String className = this.getClass().getName();
        boolean alertflag = PermissionUtil.isAllowPermission(this)  && PermissionUtil.isUerGrant(this);
        if(alertflag){
            PermissionUtil.popPermissionDialog(className, this);
        }else if (permissionMap.get(className) != null) {
            PermissionUtil.checkAndRequestPermissions(this, permissionMap.get(className), 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any popup menu flag is cleared on return. Request 17 with isAllowPermission false goes
        // straight to showSafeLayout; every other result checks permissions again.
        menuVisible = false;
        if (!PermissionUtil.isAllowPermission(this) && requestCode == 17) {
            showSafeLayout();
        }else {
            checkPermissions();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it follows the same fragment and mode
            // rules as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_more_btn:
                // The menu view is rebuilt on every tap, so createMoreMenu reflects the current
                // fragment, mode and selection. The popup is anchored to the more button with
                // offsets from dimension resources.
                int xOffset = getResources().getDimensionPixelSize(R.dimen.more_menu_pop_xoff);
                int yOffset = getResources().getDimensionPixelSize(R.dimen.more_menu_pop_yoff);
                int width = getResources().getDimensionPixelSize(R.dimen.sort_menu_width);
                previewPopup = new PreviewPopup(createMoreMenu(), width,
                        ViewGroup.LayoutParams.WRAP_CONTENT, this);
                previewPopup.showAtLocation(moreButton, xOffset,
                        yOffset);
                break;
            case R.id.private_sort_btn:
                // The sort popup is anchored to the more button as well.
                showPopupMenu(2, moreButton);
                break;
            case R.id.private_edit_back:
                // Leaving edit mode. In count mode 2 on the list, returnToCategoryView runs and the early
                // return skips super.onClick. Otherwise mode 1 is stored first. After the browser
                // exits edit mode, an empty private area shows the category view, and a non-empty
                // one re-shows the list through resetTitle.
                editBackButton.setVisibility(View.GONE);
                setNormalMode(true);

                if(currentFragment == listsFragment && SafeFileCounter.countMode==2){
                    returnToCategoryView();
                    return;
                }else {
                    SafeFileCounter.countMode = 1;
                    saveMode(1);
                    refreshMode();
                    if (fileBrowser != null) {
                        fileBrowser.exitEditMode();
                        if(SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this)<=0)
                            showSafeLayout();
                        else
                            resetTitle();
                    }
                }
                break;
            case R.id.private_ok_btn:
                if (fileBrowser != null) {
                    fileBrowser.confirmSelection();
                }
                break;
            // Add: closes the popup, hides more and clears the browser selection. On the category
            // view with a listener, it only turns selection mode off; from anywhere else it
            // switches to the category view through showSafeCategory.
            case R.id.add_file_normal:
                if (previewPopup != null) {
                    previewPopup.dismiss();
                }
                if (moreButton != null) {
                    moreButton.setVisibility(View.GONE);
                }
                refreshBrowser();
                if (selectionListener != null && currentFragment == categoryFragment) {
                    selectionListener.setSelectionMode(false);
                } else {
                    showSafeCategory();
                }
                break;
            case R.id.remove_item_normal:
                if (previewPopup != null) {
                    previewPopup.dismiss();
                }
                if (fileBrowser != null) {
                    fileBrowser.showRemoveDialog();
                }
                break;
            case R.id.select_item_normal:
                if (previewPopup != null) {
                    previewPopup.dismiss();
                }
                if (fileBrowser != null) {
                    fileBrowser.startSelection();
                }
                break;
            // Select-all and unselect-all share one handler, because the browser toggles based on
            // its own state.
            case R.id.selectall_item_normal:
            case R.id.unselectall_item_normal:
                if (previewPopup != null) {
                    previewPopup.dismiss();
                }
                if (fileBrowser != null) {
                    fileBrowser.toggleSelectAll();
                }
                break;
            default:
                break;
        }
        // Reached by every id except the early return for edit-back in count mode 2.
        super.onClick(v);
    }

    @Override
    public void onCategorySelected() {
        updateCategoryView();
    }

    @Override
    protected void updateCategoryView() {

    }

    @Override
    public void onBrowseRequested(boolean isChangedBrowseType) {
        if (listsFragment == null) {
            listsFragment = new ListsFragment();
        }

        showFragment(listsFragment);
    }

    /**
     * Category statistics are reset whenever the current fragment is not the category view,
     * including list-to-list calls. The fragment is replaced only when the target differs, but the
     * bind or enter step runs in both cases so the browser or listener wiring is refreshed.
     */
    public void showFragment(Fragment targetfragment) {
        if (FilePrivateModeActivity.currentFragment != categoryFragment) {
            FileCategoryStats.getInstance(this).reset();
        }

        fragmentManager = getFragmentManager();

        if (FilePrivateModeActivity.currentFragment != targetfragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_content, targetfragment);
            transaction.commitAllowingStateLoss();

            currentFragment = targetfragment;

            if (targetfragment == listsFragment) {
                bindBrowser(listsFragment);
            } else if (targetfragment == categoryFragment) {
                enterCategoryMode(categoryFragment);
            }
        } else {
            if (targetfragment == categoryFragment) {
                enterCategoryMode(categoryFragment);
            } else if (targetfragment == listsFragment) {
                bindBrowser(listsFragment);
            }
        }
    }

    /**
     * Makes the fragment the command target and registers it with a new tracker. The button and
     * list refresh are posted to the main thread's Handler, so they run after this call returns
     * instead of in the middle of the fragment swap. app must be non-null.
     */
    private void bindBrowser(FileBrowserFragment fragment) {
        fileBrowser = fragment;
        if (this.fileBrowser != null) {
            app.selectionTracker = SelectionTracker.getInstance(fileBrowser);
            app.setSelectionTracker(app.selectionTracker);
        }
        Handler handler = new Handler();
        Runnable task = new Runnable() {

            @Override
            public void run() {
                updateButtons();
                applyHomeState(getPrefsStatus());

            }

        };

        handler.post(task);
        currentFragment = fragment;
    }

    /**
     * Entering the category view drops all selection: currentState goes to -1, and both the
     * browser's selection and the app file manager's selected list are cleared. The cast requires
     * the target fragment to implement FileSelectionListener.
     */
    private void enterCategoryMode(Fragment targetfragment) {
        SafeFileCounter.currentState = -1;
        selectionListener = (FileSelectionListener) targetfragment;
        if (fileBrowser != null) {

            fileBrowser.clearSelection();
        }
        app.fileManager.getSelectedFiles().clear();
        updateButtons();
        updateCategoryView();
        if (selectionListener != null) {
            selectionListener.refreshSelection();
        }
        FilePrivateModeActivity.currentFragment = targetfragment;
    }


    /**
     * Category view: more is hidden only while selection mode is on, and sort and OK are always
     * hidden. List in mode 1: more and sort are shown. List in mode 2 with count mode 2: only OK
     * and edit-back are shown; with any other count mode: more and edit-back are shown. Other
     * modes, or a null currentFragment, change nothing.
     */
    public void updateButtons() {
        if (currentFragment == categoryFragment) {
            if (selectionListener != null && selectionListener.isSelectionMode())
                moreButton.setVisibility(View.GONE);
            else
                moreButton.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        } else if (currentFragment == listsFragment) {
            switch (getMode()) {
                case 1:
                    moreButton.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.VISIBLE);
                    editBackButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    break;
                case 2:
                    if(SafeFileCounter.countMode ==2){
                        moreButton.setVisibility(View.GONE);
                        sortButton.setVisibility(View.GONE);
                        okButton.setVisibility(View.VISIBLE);
                        editBackButton.setVisibility(View.VISIBLE);
                    }else {
                        okButton.setVisibility(View.GONE);
                        moreButton.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.GONE);
                        editBackButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The options menu is always invalidated. Modes 1 and 2 both reload the list, and mode 1 also
     * zeroes the selection count; any other value only invalidates.
     */
    private void applyHomeState(int mode) {
        invalidateOptionsMenu();
        switch (mode) {
            case 1:
                refreshFileList("");
                selectedCount = 0;
                break;
            case 2:
                refreshFileList("");
                break;

        }
    }

    /**
     * Mode 1 puts the bar in normal mode with the private background colour, hides edit-back and
     * resets the count. Mode 2 leaves normal mode and shows edit-back with sort hidden. Other
     * values do nothing.
     */
    private void updateMenuButtons(int mode) {

        switch (mode) {

            case 1:
                setNormalMode(true);
                if (editBackButton != null) {
                    editBackButton.setVisibility(View.GONE);
                }
                if (moreButton != null) {
                    if (selectionListener != null && selectionListener.isSelectionMode())
                        moreButton.setVisibility(View.GONE);
                    else
                        moreButton.setVisibility(View.VISIBLE);
                }
                if (currentFragment == categoryFragment) {
                    if (sortButton != null) {
                        sortButton.setVisibility(View.GONE);
                    }

                }

                setActionBarBackground(getResources().getDrawable(R.drawable.main_bar_private_color));

                selectedCount = 0;
                break;
            case 2:
                if (topBar != null) {
                    topBar.setVisibility(View.VISIBLE);
                }

                setNormalMode(false);
                if (editBackButton != null) {
                    editBackButton.setVisibility(View.VISIBLE);
                }
                sortButton.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected void refreshFileList(String path) {
        // The path argument is unused; app.selectedPath is loaded. Count mode 1 filters by
        // SafeFileCounter.currentState, any other mode by the category the picker chose.
        // fileBrowser must be non-null.
        if (SafeFileCounter.countMode == 1) {
            fileBrowser.refreshList(app.selectedPath, SafeFileCounter.currentState, 5, 3, false, false);
        } else {
            fileBrowser.refreshList(app.selectedPath, FileCategoryStats.categoryType, 2, 3, false, false);
        }
    }

    @Override
    public void updateSelectionState(int selectedCount, boolean canCopy,
                                     boolean canSelectAll, boolean canMove, boolean canDelete,
                                     boolean canRename, boolean canShare) {

        if (CommonUtils.isNormalStatus(app) && selectAllItem != null) {
            selectAllItem.setEnabled(true);
        } else {
            setActionBarBackground(getResources().getDrawable(R.drawable.edit_bar_bg));
            setNormalMode(false);
            if (editBar != null) {
                editBar.setVisibility(View.VISIBLE);
            }
            this.selectedCount = selectedCount;
            this.canCopy = canCopy;
            this.canMove = canMove;
            this.canDelete = canDelete;
            this.canRename = canRename;
            this.canShare = canShare;
            refreshForCount(selectedCount);

            invalidateOptionsMenu();
            refreshTitle(-1);
        }
    }

    @Override
    public void onRequestMenu() {

    }

    /**
     * Writes the mode to app.viewType and to preferences; getMode and refreshMode read back only
     * the preference value.
     */
    public void saveMode(int type) {
        app.viewType = type;

        SharedPreferenceUtils.changePrefsStatus(this, type);
    }

    public int getMode() {
        return getPrefsStatus();
    }

    @Override
    public void refreshMode() {
        int mode = getPrefsStatus();
        updateMenuButtons(mode);
        updateButtons();

    }

    @Override
    public void refreshTitle(int selectedCount) {
        if (app != null) {
            int countMode = SafeFileCounter.countMode;

            if (storageManager == null) {
                storageManager = StorageManager2.getInstance();
            }

            if (countMode == 1 && currentFragment != categoryFragment) {
                countText.setVisibility(View.VISIBLE);
                String language = Locale.getDefault().getLanguage();
                if ("ru".equals(language) || "ru-rRU".equals(language)) {
                    countText.setText(getString(R.string.safe_activity_title)+" : "+SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this));
                } else {
                    countText.setText(SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this) + "    " + getString(R.string.safe_activity_title));
                }

            } else {
                countText.setVisibility(View.GONE);
            }

            if (SafeFileCounter.refreshInterval == 1) {
                if (getMode() == 2) {
                    titleText.setText(this.selectedCount + "");
                } else {
                    titleText.setText(getTitleString());
                }
            }else
                titleText.setText(getTitleString());
        }
    }

    @Override
    public void onFileListRefreshed() {

        updateMenuState();

    }

    @Override
    public void onSearchModeChanged(boolean enabled) {

    }

    @Override
    public void onOperationStarted() {

    }

    @Override
    public void onOperationCancelled() {

    }

    @Override
    public void onOperationFinished() {
        releaseWakeLock();

    }

    /**
     * The isHeld check avoids releasing a lock that is not held. Setting the field to null makes a
     * second call a no-op.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onPasteModeChanged(boolean enabled) {
    }

    @Override
    public void onPrivateFilesChanged() {
        showSafeLayout();
    }

    @Override
    public void onPathChanged(String path) {


    }


    /**
     * Resolves back in order. On the category view without selection it finishes. On the category
     * view with selection it shows the list if files exist. On the list in count mode 2 it returns
     * to the category view. Otherwise on the list it leaves edit mode or navigates up. When no
     * known fragment is current, or when an exception is caught, control falls through to
     * super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        ThumbnailManager.getInstance().clearCache();
        try {
            if (fileBrowser != null) {
                fileBrowser.setOperationState(false, null);
                fileBrowser.setLoading(false);
            }

            if ((currentFragment == categoryFragment) && !selectionListener.isSelectionMode()) {
                safeModeSaved = false;
                SafeFileCounter.isReady = false;
                finish();
                return;
            } else if ((currentFragment == categoryFragment) && (selectionListener.isSelectionMode())) {

                if (SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this) > 0) {
                    showSafeLayout();
                    return;
                } else {
                    // With no private files, selection mode is set back on and the more button
                    // stays hidden, because isSelectionMode is then true.
                    selectionListener.setSelectionMode(true);
                    if (moreButton != null && !selectionListener.isSelectionMode()) {
                        moreButton.setVisibility(View.VISIBLE);
                    }

                    return;
                }

            } else if ((currentFragment == listsFragment)&&SafeFileCounter.countMode==2) {
                returnToCategoryView();
                return;
            } else if (currentFragment == listsFragment) {
                // finish() does not return, so the mode handling below still runs before the
                // activity closes.
                if (SafeFileCounter.currentState == 12 && getMode() == 1) {
                    FilePrivateModeActivity.this.finish();
                }
                // The edit-mode exit is posted, so it runs after the stored mode has already been
                // set back to 1 and updateMenuButtons reads that mode.
                if ((SafeFileCounter.refreshInterval == 1 && getMode() == 1)
                        || getMode() == 2) {
                    SafeFileCounter.countMode = 1;
                    if (SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this) > 0) {

                        SafeFileCounter.defaultState = 1;
                        saveMode(1);
                        Handler handler = new Handler();
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                fileBrowser.exitEditMode();
                                resetTitle();
                                updateButtons();
                                updateMenuButtons(getMode());
                            }

                        };
                        handler.post(task);
                        return;
                    } else {

                        showCategory();
                        SharedPreferenceUtils.changeSafePrefCurrTag(app, "category");
                        SafeFileCounter.defaultState = 1;
                        saveMode(1);
                        updateMenuButtons(getMode());
                    }


                } else if (fileBrowser != null) {
                    fileBrowser.navigateUp();
                }

                refreshTitle(-1);
                updateButtons();
                return;
            } else {
                titleText.setText(getTitleString());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * For the document, audio, video, APK and archive categories, the title is reset and
     * currentState is set to 12. In every case it then goes through onCategorySelected and
     * onBrowseRequested, so the list ends up shown.
     */
    private void resetTitle() {
        if (FileCategoryStats.currentCategory == FileCategoryStats.DOCUMENTS
                || FileCategoryStats.currentCategory == FileCategoryStats.AUDIO
                || FileCategoryStats.currentCategory == FileCategoryStats.VIDEOS
                || FileCategoryStats.currentCategory == FileCategoryStats.APK
                || FileCategoryStats.currentCategory == FileCategoryStats.ARCHIVES) {
            titleText.setText(R.string.safe_activity_title);
            SafeFileCounter.currentState = 12;
        }
        onCategorySelected();
        onBrowseRequested(false);
    }

    private void showCategory() {
        showFragment(categoryFragment);
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    public View createMoreMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View moreMenu = inflater.inflate(R.layout.private_more_menu, null);
        TextView selectAllItem = (TextView) moreMenu.findViewById(R.id.selectall_item_normal);
        TextView selectItem = (TextView) moreMenu.findViewById(R.id.select_item_normal);
        TextView addItem = (TextView) moreMenu.findViewById(R.id.add_file_normal);
        TextView unSelectAllItem = (TextView) moreMenu.findViewById(R.id.unselectall_item_normal);
        TextView removeItem = (TextView) moreMenu.findViewById(R.id.remove_item_normal);
        selectAllItem.setOnClickListener(this);
        unSelectAllItem.setOnClickListener(this);
        removeItem.setOnClickListener(this);
        addItem.setOnClickListener(this);
        selectItem.setOnClickListener(this);
        if (currentFragment == categoryFragment) {
            addItem.setVisibility(View.VISIBLE);
            selectAllItem.setVisibility(View.GONE);
            unSelectAllItem.setVisibility(View.GONE);
            removeItem.setVisibility(View.GONE);
            selectItem.setVisibility(View.GONE);
        } else {
            if (selectedCount != 0) {
                // Only reached with a non-zero selection on the list side, where fileBrowser must
                // be set.
                if (fileBrowser.isAllSelected()) {
                    selectAllItem.setVisibility(View.GONE);
                    unSelectAllItem.setVisibility(View.VISIBLE);
                } else {
                    selectAllItem.setVisibility(View.VISIBLE);
                    unSelectAllItem.setVisibility(View.GONE);
                }
            }
            if (getMode() == 1) {
                addItem.setVisibility(View.VISIBLE);
                removeItem.setVisibility(View.GONE);
                selectItem.setVisibility(View.VISIBLE);
                selectAllItem.setVisibility(View.GONE);
            } else {
                if(SafeFileCounter.countMode == 2){
                    removeItem.setVisibility(View.GONE);
                    addItem.setVisibility(View.GONE);
                }else {
                    addItem.setVisibility(View.GONE);
                    removeItem.setVisibility(View.VISIBLE);
                }

                selectItem.setVisibility(View.GONE);
            }

            if (selectedCount == 0) {
                if (getMode() == 1) {
                    selectAllItem.setVisibility(View.GONE);
                } else {
                    selectAllItem.setVisibility(View.VISIBLE);
                    removeItem.setVisibility(View.GONE);
                }
                unSelectAllItem.setVisibility(View.GONE);
            }
        }
        return moreMenu;
    }

    private void refreshForCount(int count) {
        // The count is not used; only the buttons are refreshed.
        updateButtons();
    }

    private String getTitleString() {
        return getString(R.string.safe_activity_title);
    }

    @Override
    protected void onDestroy() {
        // Puts the shared static state back to a fresh start: mode 1, count mode 1, no category,
        // no state and no current fragment. countText must have been found in initViews.
        super.onDestroy();
        SafeFileCounter.defaultState = 1;
        saveMode(1);
        SafeFileCounter.countMode = 1;
        countText.setVisibility(View.GONE);
        if (app != null) {
            app.privateScreenMode = 1;
        }
        SafeFileCounter.isCounting = false;
        FileCategoryStats.currentCategory = -1;
        SafeFileCounter.currentState = -1;
        currentFragment = null;
        menuVisible =false;
    }




    /**
     * Handles code 3 from checkPermissions, one permission at a time. On Android M and later, a
     * denied permission records a second request and finishes the activity. A granted one advances
     * permissionRetry, showing the layout and resetting the counter to 1 when it reaches 2. For
     * example, from 1, two granted permissions give 2 and then showSafeLayout.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                for (String permission : permissions) {
                    if (PermissionChecker.checkSelfPermission(this, permission)
                            != PermissionChecker.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PermissionUtil.setSecondRequestPermission(this);
                            this.finish();
                        }
                    }  else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (permissionRetry == 2) {
                                permissionRetry = 1;
                                showSafeLayout();
                            }else {
                                permissionRetry ++;
                            }
                        }

                    }


                }


            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onFileRenamed(String fileName) {
    }

    @Override
    public void onStorageStateChanged(String path) {
        super.onStorageStateChanged(path);
        // Close when the storage holding the safe root is no longer mounted
        if (safeParentPath != null && storageManager != null) {
            // Finishes only when the volume whose root equals the safe root's parent has been
            // unmounted. The other volume is ignored.
            if ((primaryRootPath != null && primaryRootPath.equals(safeParentPath) && !storageManager.isPrimaryMounted())
                    || (secondaryRootPath != null && secondaryRootPath.equals(safeParentPath) && !storageManager.isSecondaryMounted())) {
                FilePrivateModeActivity.this.finish();
            }
        }
    }

    /**
     * Unlike showSafeCategory, this does not mark SafeFileCounter ready or touch the more button.
     * It also hides the count text and the sort button.
     */
    public void showCategoryView() {

        fragmentManager = getFragmentManager();
        if(fragmentManager!=null) {
            pendingTransaction = fragmentManager.beginTransaction();
        }
        if(pendingTransaction!=null) {
            currentFragment = categoryFragment;
            pendingTransaction.replace(R.id.layout_content, categoryFragment).commitAllowingStateLoss();
            titleText.setText(R.string.safe_activity_title);
            if(countText!=null)
                countText.setVisibility(View.GONE);
            if(sortButton!=null)
                sortButton.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the count-mode-2 list for the category view, resetting to count mode 1 and stored
     * mode 1. More is hidden after refreshMode, because updateButtons there would show it on the
     * category view.
     */
    public void returnToCategoryView() {
        if (fileBrowser != null) {

            fileBrowser.clearSelection();
        }
        SafeFileCounter.isReady = true;
        showCategoryView();
        SafeFileCounter.countMode = 1;
        saveMode(1);
        refreshMode();
        if(moreButton!=null)
            moreButton.setVisibility(View.GONE);


    }

    /**
     * With private files present and isAllowPermission false, the list is shown in count mode 1
     * with state 12 and the count text, and resetTitle then rebinds the list. With files present
     * and isAllowPermission true, nothing changes. With zero or fewer files, the category view is
     * shown.
     */
    public void showSafeLayout() {
        int safeCount = SafeFileCounter.countPrivateFiles(FilePrivateModeActivity.this);
        if (safeCount > 0) {
            boolean alertflag = PermissionUtil.isAllowPermission(FilePrivateModeActivity.this);
            if (!alertflag) {
                fileBrowser = listsFragment;
                fragmentManager = getFragmentManager();
                pendingTransaction = fragmentManager.beginTransaction();
                if(pendingTransaction!=null) {
                    currentFragment = listsFragment;
                    pendingTransaction.replace(R.id.layout_content, listsFragment).commitAllowingStateLoss();
                }
                SafeFileCounter.countMode = 1;
                SafeFileCounter.currentState = 12;
                countText.setVisibility(View.VISIBLE);
                String language = Locale.getDefault().getLanguage();
                if ("ru".equals(language) || "ru-rRU".equals(language)) {
                    countText.setText(getString(R.string.safe_activity_title)+" : "+safeCount);
                } else {
                    countText.setText(safeCount + "    " + getString(R.string.safe_activity_title));
                }
                resetTitle();
            }
        } else {
            FilePrivateModeActivity.this.showCategoryView();
        }
    }


    @Override
    public void onSelectionStarted() {

    }

    @Override
    public void onSelectionFinished() {

    }

    /**
     * Only the browser's selection is cleared; the list is not reloaded.
     */
    public void refreshBrowser() {
        if (fileBrowser != null) {

            fileBrowser.clearSelection();
        }
    }

    @Override
    public void onDialogShown() {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onSearchFinished() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        safeModeSaved=true;
        savedCategory = FileCategoryStats.currentCategory;
        savedState = SafeFileCounter.currentState;
        savedCountMode = SafeFileCounter.countMode;
        if(selectionListener!=null)
            savedSelectionMode = selectionListener.isSelectionMode();
        savedTapTime = lastTapTime;
        if (currentFragment == listsFragment) {
            savedMode = getMode();
        }
        if (fileBrowser != null) {
            savedPaths.clear();
            savedNames.clear();
            if (currentFragment == listsFragment) {
                savedPaths.addAll(fileBrowser.getSelectedPaths());
                savedNames.addAll(fileBrowser.getSelectedNames());
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Count modes 1 and 2 both rebuild the list when the stored mode is 2.
        if (getMode() == 2 && SafeFileCounter.countMode == 1) {
            restoreList();
        } else if (getMode() == 2 && SafeFileCounter.countMode == 2) {
            restoreList();
        }

        refreshMode();
    }

    private void restoreList() {
        // prepareRestore runs before the list is shown and restoreSelection after, so the
        // selection is reapplied to the bound browser.
        prepareRestore();
        showFragment(listsFragment);
        restoreSelection();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative stores the dialog's last timestamp and forwards the click. Positive, when a
        // CommonDialogFragment instance exists, runs delete or private removal according to the
        // dialog tag and then clears that static instance; without an instance, the click is
        // forwarded.
        CommonDialogFragment dialogFragment = CommonDialogFragment.getInstance();
        switch (which) {

            case AlertDialog.BUTTON_NEGATIVE:
                if (fileBrowser != null) {
                    app.lastTimestamp = DialogHelper
                            .getLastTimestamp();

                    fileBrowser.onDialogClick(which);
                }
                break;
            case AlertDialog.BUTTON_POSITIVE:
                if (fileBrowser != null) {
                    if (dialogFragment != null) {
                        String tag = CommonDialogFragment.getDialogTag();
                        if (!tag.isEmpty() && tag.equals("DeleteDialogTag")) {
                            fileBrowser.deleteSelectedFiles();
                        } else if (!tag.isEmpty() && tag.equals("removeprivateDialogTag")) {
                            fileBrowser.removeSelectedPrivateFiles();
                        }
                        CommonDialogFragment.instance = null;
                    } else {
                        fileBrowser.onDialogClick(which);
                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open popup is re-anchored to the more button after rotation, and a list in grid mode
        // has its grid re-applied.
        if(previewPopup!=null)
            updatePopupPosition(moreButton);
        if (currentFragment == listsFragment && app.viewMode.equals("gridMode")) {
            fileBrowser.switchViewMode("gridMode");
        }
    }

}
