/*
 * Hosts the file browser's RecyclerView and picks its adapter and layout when the activity is
 * created. For category 0 outside safe categories 0 to 3, it uses a sectioned four-column grid
 * with full-width title rows; otherwise it uses a plain file list, shown as a grid or a linear
 * list by the saved view mode. Item clicks and long clicks drive selection, folder navigation,
 * file opening and the cleanup of vanished entries through the base fragment's refreshList,
 * selectItem and switchMode. Static state in FileCategoryStats and SafeBoxManager decides which
 * path is taken. The root view is inflated once and reused when the view is recreated, and the
 * action buttons forward their clicks to the host activity.
 */
package com.obdarel.filemanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.FileBaseActivity;
import com.obdarel.filemanager.adapter.FileAdapter;
import com.obdarel.filemanager.adapter.TitledFileAdapter;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.HomeAdConfig;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.view.FloatingActionButton;
import com.obdarel.filemanager.view.FloatingActionsMenu;

import java.io.File;

/**
 * The fragment for displaying files by list or grid
 */
public class ListsFragment extends FileBrowserFragment implements
        TitledFileAdapter.ModeChangeListener {

    /**
     * Holds the recycler's current layout manager for scrollToItem. The cast succeeds for both
     * layouts used here because GridLayoutManager extends LinearLayoutManager. It is reassigned
     * whenever switchToFileList installs a new layout manager.
     */
    private LinearLayoutManager linearLayoutManager = null;
    private long lastSelectTime;
    private View rootView;

    /**
     * Set when the user taps the ad close image, and cleared again in onCreateView and onDestroy.
     */
    private boolean adClosed = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null && activity instanceof FileBaseActivity) {
            ((FileBaseActivity) activity).updateActionBar(false, false, false);
            ((FileBaseActivity) activity).setMenuVisible(false);
        }
        Logger.log("testmytest", "mCurrentCagegory :" +FileCategoryStats.currentCategory );
        if (FileCategoryStats.currentCategory < 0 && bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
        }
        // Taken together, these branches leave bottomAdLayout untouched only when the ad is
        // needed, the feature switch is on and currentCategory is zero or more. Every other
        // combination hides it. The nested check repeats the hiding already done just above for
        // negative categories.
        if (HomeAdConfig.neededAD("listfragment_bottom_ad_key_count")
                && FeatureSwitch.getInt(FileManagerApplication.getInstance(),
                        "filemanager_listpage_ad_open", 0) != 0) {
            if (FileCategoryStats.currentCategory < 0 && bottomAdLayout != null) {
                bottomAdLayout.setVisibility(View.GONE);
            }
        } else if ((!HomeAdConfig.neededAD("listfragment_bottom_ad_key_count")
                || FeatureSwitch.getInt(FileManagerApplication.getInstance(),
                        "filemanager_listpage_ad_open", 0) == 0) && bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
        }
        refreshStatusMode();
    }

    /** The floating menu shows only for category 0 with saved status 1 (on resume, and when a paste ends). */
    public void refreshStatusMode() {
        if(FileCategoryStats.currentCategory == 0 && SharedPreferenceUtils.getPrefsStatus(application)==1){
            enterStatusMode();
        }else{
            exitStatusMode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
            android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }


        // rootView outlives onDestroyView, so on a later onCreateView it is detached from its old
        // parent before being returned, because a view that already has a parent cannot be added
        // to another container. initViews runs only after the first inflation, so the bindings and
        // listeners it sets are kept.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            initViews(rootView);
        }

        // Reset on each view creation, so the ad strip starts hidden whatever its last state was.
        lastSelectTime = -1;
        adClosed = false;
        if (bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Status mode is left before the base class tears down the view, while the views it
        // touches still exist.
        exitStatusMode();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        lastSelectTime = -1;
        adClosed = false;

        super.onDestroy();
    }

    /**
     * Binds view references that are inherited, since none are declared in this class. There are
     * two parallel floating menus with the same eight actions: a right-hand set and a set suffixed
     * Left. Their click listeners are attached later in onActivityCreated, not here.
     */
    private void initViews(View v) {

        recyclerView = null;
        recyclerView = ((RecyclerView) v.findViewById(R.id.list_view));
        bigAdContainer = ((FrameLayout) v.findViewById(R.id.big_ad_container));
        noSearchResultLayout = (LinearLayout) v.findViewById(R.id.list_no_search_result);
        noFolderLayout = (LinearLayout) v.findViewById(R.id.list_no_folder);
        noResultText = (TextView) v.findViewById(R.id.list_no_result_text);
        noFolderText = (TextView) v.findViewById(R.id.list_no_folder_text);
        noFolderImage = (ImageView) v.findViewById(R.id.list_no_folder_img);

        actionsMenu = (FloatingActionsMenu) v.findViewById(R.id.multiple_actions);
        privateButton = (FloatingActionButton) v.findViewById(R.id.float_action_private);
        archiveButton = (FloatingActionButton) v.findViewById(R.id.float_action_archive);
        shareButton = (FloatingActionButton) v.findViewById(R.id.float_action_share);
        deleteButton = (FloatingActionButton) v.findViewById(R.id.float_action_delete);
        copyButton = (FloatingActionButton) v.findViewById(R.id.float_action_copy);
        cutButton = (FloatingActionButton) v.findViewById(R.id.float_action_cut);
        extractButton = (FloatingActionButton) v.findViewById(R.id.float_action_extract);
        pasteButton = (FloatingActionButton) v.findViewById(R.id.float_action_paste);

        actionsMenuLeft = (FloatingActionsMenu) v.findViewById(R.id.multiple_actions_left);
        privateButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_private_left);
        archiveButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_archive_left);
        shareButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_share_left);
        deleteButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_delete_left);
        copyButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_copy_left);
        cutButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_cut_left);
        extractButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_extract_left);
        pasteButtonLeft = (FloatingActionButton) v.findViewById(R.id.float_action_paste_left);

        listAdContainer = (FrameLayout) v.findViewById(R.id.list_ad_hp);
        adCloseImage = (ImageView) v.findViewById(R.id.iv_ad_closed);
        // Closing only hides the strip; adClosed keeps the record that the user closed it.
        adCloseImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                adClosed = true;
                if (bottomAdLayout != null) {
                    bottomAdLayout.setVisibility(View.GONE);
                }
            }
        });

        bottomAdLayout = (LinearLayout) v.findViewById(R.id.ll_ad_bottom);

        bottomMoreOptionLayout = (LinearLayout) v.findViewById(R.id.ll_bottom_more_option);
        bottomShareLayout = (LinearLayout) v.findViewById(R.id.ll_bottom_share);
        bottomCopyLayout = (LinearLayout) v.findViewById(R.id.ll_bottom_copy);
        bottomMoveLayout = (LinearLayout) v.findViewById(R.id.ll_bottom_move);
        bottomDeleteLayout = (LinearLayout) v.findViewById(R.id.ll_bottom_delete);
        bottomMoreLayout= (LinearLayout) v.findViewById(R.id.ll_bottom_more);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewMode is re-read from preferences on every activity creation, and it decides grid
        // versus list in the file-list branch below.
        application.viewMode = SharedPreferenceUtils.getPrefsViewBy(getActivity());
        // The sectioned view is used for category 0 with a safe category outside 0 to 3. Every
        // other combination, including category 0 inside safe categories 0 to 3, uses the plain
        // FileAdapter.
        if (FileCategoryStats.currentCategory == 0
                && SafeBoxManager.currentSafeCategory != 0
                && SafeBoxManager.currentSafeCategory != 1
                && SafeBoxManager.currentSafeCategory != 2
                && SafeBoxManager.currentSafeCategory != 3) {

            // The loading indicator is made visible before the adapter is built and is then handed
            // to it. When rootView is null, the adapter receives null instead.
            LinearLayout loadingLayout = null;
            if(rootView != null){
                loadingLayout = (LinearLayout)rootView.findViewById(R.id.loading_linear);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            titledAdapter = new TitledFileAdapter(getActivity(),
                    application.fileManager, recyclerView,loadingLayout);
            // Four spans per row. The lookup gives title rows all four spans so each section
            // header fills a line, and this count must stay equal to the span size that
            // getSpanSizeForPosition returns for titles.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getSpanSizeForPosition(position);
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(titledAdapter);
            titledAdapter.setListener(this);
        } else {
            fileAdapter = new FileAdapter(getActivity(),
                    application.fileManager, recyclerView);


            // In grid mode the column count comes from CommonUtils. Any viewMode other than
            // gridMode gives a single-column linear list.
            int gridColumn = CommonUtils.getGridColumn(application);
            if (application.viewMode.equals("gridMode")) {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                        gridColumn));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(
                        getActivity()));
            }
            recyclerView.setAdapter(fileAdapter);
            fileAdapter.setListener(this);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the plain file adapter is told that dragging began; the titled adapter gets
                // no scroll callbacks.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING&&fileAdapter != null) {
                    fileAdapter.onDragStarted();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Every action button, and the bottom bar items below, report their clicks to the host
        // activity. The activity must therefore implement View.OnClickListener, or these casts
        // throw ClassCastException.
        privateButton.setOnClickListener((OnClickListener) getActivity());
        archiveButton.setOnClickListener((OnClickListener) getActivity());
        shareButton.setOnClickListener((OnClickListener) getActivity());
        deleteButton.setOnClickListener((OnClickListener) getActivity());
        copyButton.setOnClickListener((OnClickListener) getActivity());
        cutButton.setOnClickListener((OnClickListener) getActivity());
        extractButton.setOnClickListener((OnClickListener) getActivity());
        pasteButton.setOnClickListener((OnClickListener) getActivity());
        privateButtonLeft.setOnClickListener((OnClickListener) getActivity());
        archiveButtonLeft.setOnClickListener((OnClickListener) getActivity());
        shareButtonLeft.setOnClickListener((OnClickListener) getActivity());
        deleteButtonLeft.setOnClickListener((OnClickListener) getActivity());
        copyButtonLeft.setOnClickListener((OnClickListener) getActivity());
        cutButtonLeft.setOnClickListener((OnClickListener) getActivity());
        extractButtonLeft.setOnClickListener((OnClickListener) getActivity());
        pasteButtonLeft.setOnClickListener((OnClickListener) getActivity());
        linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        bottomShareLayout.setOnClickListener((OnClickListener) getActivity());
        bottomCopyLayout.setOnClickListener((OnClickListener) getActivity());
        bottomMoveLayout.setOnClickListener((OnClickListener) getActivity());
        bottomDeleteLayout.setOnClickListener((OnClickListener) getActivity());
        bottomMoreLayout.setOnClickListener((OnClickListener) getActivity());

    }

    /**
     * Title rows span the whole four-column row and files take one column. Example: a title
     * followed by five files lays out as the title row, then a row of four files, then a row with
     * one file. This is only called from the lookup installed together with titledAdapter, so
     * titledAdapter is set by then.
     */
    private int getSpanSizeForPosition(int position){
        boolean isTitle = titledAdapter.getFileList().get(position).getFileIsTitle();
        return isTitle ? 4 : 1;
    }
    @Override
    protected void selectItem(
            int position, int top, boolean isInSelectMode) {
        // The selection views are refreshed only after the base class has applied the selection.
        super.selectItem(position, top, isInSelectMode);
        refreshSelectionViews();
    }

    @Override
    public void switchMode(int mode) {
        super.switchMode(mode);
        // The mode is mirrored into the application object and saved in preferences, so it
        // outlives this fragment.
        application.setMode(mode);
        SharedPreferenceUtils.changePrefsStatus(application, mode);
    }

    /**
     * Display the specified file item
     */
    @Override
    public void scrollToItem(int groupPosition, boolean isOpen) {
        if (linearLayoutManager != null) {
            // Closing an item in grid mode does not scroll at all; only opening does.
            if (!isOpen && CommonUtils.isGridMode(application)) {
                return;
            }
            try {

                // itemCount comes from the adapter that matches the category, titled for category
                // 0 and file otherwise, falling back to whichever adapter exists. It is used only
                // to detect the last item below.
                int itemCount = 0;
                if (fileAdapter != null && FileCategoryStats.currentCategory != 0) {
                    itemCount = fileAdapter.getItemCount();
                } else if (titledAdapter != null && FileCategoryStats.currentCategory == 0) {
                    itemCount = titledAdapter.getItemCount();
                } else if (fileAdapter != null) {
                    itemCount = fileAdapter.getItemCount();
                } else if (titledAdapter != null) {
                    itemCount = titledAdapter.getItemCount();
                }
                int firstPosition = linearLayoutManager
                        .findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager
                        .findLastVisibleItemPosition();

                // If the target is at or above the first visible row, it is brought into view
                // directly, smoothly when opening and at once when closing.
                if (groupPosition <= firstPosition) {
                    // Show the up item
                    if (isOpen) {
                        recyclerView.smoothScrollToPosition(groupPosition);
                    } else {
                        recyclerView.scrollToPosition(groupPosition);
                    }
                } else if (groupPosition <= lastPosition) {
                    // Show the visible item
                    View childView = recyclerView.getChildAt(groupPosition
                            - firstPosition);
                    // A visible target is brought to the top. Its child index is its offset from
                    // the first visible position, and scrolling by its top moves it there.
                    // Example: firstPosition 5 and target 7 use child 2, and a top of 240 gives
                    // scrollBy(0, 240).
                    int top = childView.getTop();
                    recyclerView.scrollBy(0, top);
                } else {
                    // Show the down item
                    if (groupPosition == itemCount - 1) {
                        if (isOpen) {
                            recyclerView.smoothScrollToPosition(groupPosition);
                        } else {
                            recyclerView.scrollToPosition(groupPosition);
                        }
                    } else {
                        // Below the visible range, the list scrolls to the item after the target
                        // so that one more item shows past it; the last item has no successor, so
                        // it scrolls to itself. Example: with 3 to 9 visible and 20 items, target
                        // 12 scrolls to 13 while target 19 scrolls to 19.
                        if (isOpen) {
                            recyclerView.smoothScrollToPosition(groupPosition + 1);
                        } else {
                            recyclerView.scrollToPosition(groupPosition + 1);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Failures while scrolling are printed and ignored, and the list stays where it
                // was.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEnterActionMode() {
        super.onEnterActionMode();
        // Entering or leaving action mode, and finishing a refresh, all keep the bottom ad strip
        // hidden.
        if (bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
        }
        return;
    }

    @Override
    public void onExitActionMode() {
        super.onExitActionMode();
        if (bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
        }
        return;
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
        if (bottomAdLayout != null) {
            bottomAdLayout.setVisibility(View.GONE);
        }
        return;
    }

    @Override
    public void refreshCategoryList() {
        if (titledAdapter != null) {
            titledAdapter.refreshData();
        }
    }

    @Override
    public void switchToFileList() {
        // Leaves the category view for the plain file list. The adapter and layout manager are
        // built only on the first call; later calls just set the category to -1 and keep whatever
        // the recycler already shows.
        FileCategoryStats.currentCategory = -1;
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(getActivity(),
                    application.fileManager, recyclerView);


            int gridColumn = CommonUtils.getGridColumn(application);
            if (application.viewMode.equals("gridMode")) {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                        gridColumn));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(
                        getActivity()));
            }
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setAdapter(fileAdapter);
            fileAdapter.setListener(this);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks are handled against titledAdapter only, so while no titled adapter exists they
        // are ignored here.
        if (titledAdapter == null) {
            return;
        }
        FileInfo lFileInfo = titledAdapter.getItem(position);
        if (lFileInfo == null) {
            return;
        }

        File lFile = lFileInfo.getFile();
        if (lFile != null && !lFile.exists()) {
            // A file that no longer exists on disk is removed from the list cache and the path
            // cache, the list is refreshed and the user gets a message; the click does nothing
            // else.
            String text = getResources().getString(
                    R.string.path_not_exists,
                    lFileInfo.getFileName());

            CommonUtils.deleteCache(lFileInfo, FileCategoryStats.currentCategory, application.fileListCache);

            if (pathCache != null) {
                pathCache.remove(lFile.getAbsolutePath());
            }

            // If it was the only item and category mode is on, the whole file manager state is
            // cleared.
            if (titledAdapter.getItemCount() == 1 && CommonUtils.isCategoryMode()) {
                application.fileManager.clearAll();
            }

            // Inside an open safe box, the entry is also removed from the safe box and the safe
            // category is reloaded with arguments 6 and 4. Otherwise the current category reloads
            // with 4 and 1.
            if (CommonUtils.isSafeBoxSupported(activity)
                    && SafeBoxManager.safeBoxState == 1) {

                SafeBoxManager.removeFile(activity,lFileInfo.getFileAbsolutePath());
                refreshList(application.selectedPath, SafeBoxManager.currentSafeCategory,
                        6, 4, false, false);
            } else {

                refreshList(application.selectedPath, FileCategoryStats.currentCategory,
                        4, 1, false, false);
            }
            toastHelper.showText(text);
            return;
        }

        // In any mode other than 1, 3, 4 and 6, a tap toggles the item's selection. In those four
        // modes a folder is opened and any other file is launched.
        if (!titledAdapter.isMode(1) && !titledAdapter.isMode(3) && !titledAdapter.isMode(4)
                && !titledAdapter.isMode(6)) {
            titledAdapter.toggleItem(position);
            updateSelectionCount();
        } else if (lFile != null && lFile.isDirectory()) {
            // From modes 3 and 4, the keyboard is hidden and mode 1 is entered before the folder
            // is opened.
            if(titledAdapter.isMode(4) || titledAdapter.isMode(3)){
                CommonUtils.hideSoftInput(activity);
                switchMode(1);
            }

            // Opening a folder while categoryMode is 1 moves it to 2 and records the folder as
            // selectedPath; otherwise enterFolderFlag is set instead. Both branches save the list
            // state before resetting the adapter, then list the folder with category -1.
            if (FileCategoryStats.categoryMode == 1) {
                FileCategoryStats.categoryMode = 2;
                application.selectedPath = lFileInfo.getFileAbsolutePath();

                saveListState();
                titledAdapter.resetState();

                refreshList(lFileInfo.getFileAbsolutePath(), -1, 1, 1, false, false);
            } else {
                saveListState();
                titledAdapter.resetState();
                enterFolderFlag = true;
                refreshList(lFileInfo.getFileAbsolutePath(), -1, 1, 1, false, false);
            }
            if(fragmentCallback != null){
                fragmentCallback.onDirectoryOpened();
            }
        } else {
            // ignore clicks that follow the previous one within 600 ms
            clickCount++;
            // The first click only records its time. Later clicks are compared with the last
            // accepted click, which is updated only when a click gets through. Example: clicks at
            // 0, 400 and 900 ms open the file at 0 and at 900; the one at 400 returns early and
            // also skips the select-all update below.
            if (clickCount == 1) {
                lastClickTime = System.currentTimeMillis();
            } else {
                currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime < 600) {
                    return;
                }
                lastClickTime = currentClickTime;
            }

            if (CommonUtils.isSafeBoxSupported(activity)
                    && SafeBoxManager.safeBoxState == 1) {
                openSafeFile(lFileInfo);
            } else {
                openFile(lFileInfo);
            }
        }

        // The select-all state is read after the click has been applied. In mode 2 the activity
        // receives that state and its inverse; in other modes both flags are false. The host
        // activity must be a FileBaseActivity for this cast to succeed.
        boolean hasSelectedAllBeforeClick = titledAdapter
                .isAllSelected();
        if (titledAdapter.isMode(2)) {
            onSelectionChanged();
            if (activity != null) {
                ((FileBaseActivity) activity).updateSelectAll(
                        hasSelectedAllBeforeClick,
                        !hasSelectedAllBeforeClick);
            }
        } else {
            if (activity != null) {
                ((FileBaseActivity) activity).updateSelectAll(false, false);
            }
        }

        return;
    }

    @Override
    public boolean onItemLongClick(View view, int position) {

        // needShowPopMenu is never changed, so every early return reports true. Only the
        // vanished-file case and the final fall-through return false.
        boolean needShowPopMenu = true;
        if (application.mode == 6) {
            return needShowPopMenu;
        }

        if (titledAdapter == null) {
            return needShowPopMenu;
        }

        FileInfo lFileInfo = titledAdapter.getItem(position);
        File lFile = lFileInfo.getFile();
        // Does the same cleanup as a click on a vanished file, except that the refresh always uses
        // the current category, even inside a safe box.
        if (!lFile.exists()) {
            String text = getResources().getString(
                    R.string.path_not_exists, lFileInfo
                    .getFileName());

            CommonUtils.deleteCache(lFileInfo, FileCategoryStats.currentCategory, application.fileListCache);

            if (pathCache != null) {
                pathCache.remove(lFileInfo.getFile().getAbsolutePath());
            }

            if (titledAdapter.getItemCount() == 1 && CommonUtils.isCategoryMode()) {
                application.fileManager.clearAll();
            }

            refreshList(application.selectedPath, FileCategoryStats.currentCategory,
                    4, 1, false, false);
            toastHelper.showText(text);
            return false;

        }

        // In modes other than 1 and 6, mode 3 selects the item and, unless categoryMode is 1,
        // lists its parent folder. Mode 4 is handled next. Any other mode falls through to the
        // select-all update at the end.
        if (!titledAdapter.isMode(1) && !titledAdapter.isMode(6)) {
            if(titledAdapter.isMode(3)){
                selectItem(position, view.getTop(), true);
                if (FileCategoryStats.categoryMode != 1) {
                    application.selectedPath = titledAdapter.getItem(position)
                            .getFileParentPath();
                    saveListState();

                    refreshList(application.selectedPath, -1, 1, 1, false, false);
                }
                return needShowPopMenu;
            }
            // Lists the parent folder with categoryMode 2. The item is selected before mode 2 is
            // entered, and the refresh mode comes from CommonUtils for the parent path and the
            // current category.
            if(titledAdapter.isMode(4)){
                CommonUtils.hideSoftInput(getActivity());
                FileCategoryStats.categoryMode = 2;
                application.selectedPath = lFileInfo.getFileParentPath();
                selectItem(position, view.getTop(), true);
                switchMode(2);
                refreshList(application.selectedPath,
                        FileCategoryStats.currentCategory,
                        CommonUtils.getRefreshMode(application.selectedPath,
                        FileCategoryStats.currentCategory), 1, false, false);
                return needShowPopMenu;
            }
        } else if (!StorageManager2.getInstance().isStorageRoot(application.selectedPath)) {
            // In modes 1 and 6, a long press outside a storage root first calls updateState(false)
            // and clears safeFileFlag in the safe file view. It then selects the item and updates
            // select-all the same way a click does. At a storage root nothing is selected and the
            // method falls through to return false.
            if(fragmentCallback != null){
                fragmentCallback.updateState(false);
            }
            if (CommonUtils.isSafeFileView(application)) {
                safeFileFlag = false;

            }
            // A position at or past the item count is not selected and falls through to the final
            // block.
            if (position < titledAdapter.getItemCount()) {
                selectItem(position, view.getTop(), true);
                boolean hasSelectedAllBeforeClick = titledAdapter
                        .isAllSelected();
                if (titledAdapter.isMode(2)) {
                    onSelectionChanged();
                    if (activity != null) {
                        ((FileBaseActivity) activity).updateSelectAll(
                                hasSelectedAllBeforeClick,
                           !hasSelectedAllBeforeClick);
                    }
                } else {
                    if (activity != null) {
                        ((FileBaseActivity) activity).updateSelectAll(false, false);
                    }
                }
                return needShowPopMenu;
            }
        }

        boolean hasSelectAllBeforeClick = titledAdapter.isAllSelected();

        if (titledAdapter.isMode(2)) {
            onSelectionChanged();
            if (activity != null) {
                ((FileBaseActivity) activity).updateSelectAll(
                        hasSelectAllBeforeClick,
                        !hasSelectAllBeforeClick);
            }
        } else {
            if (activity != null) {
                ((FileBaseActivity) activity).updateSelectAll(false, false);
            }

        }
        // Reached for storage roots, out-of-range positions and modes not handled above; false is
        // returned after select-all has been refreshed.
        return false;
    }
}
