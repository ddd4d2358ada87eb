/*
 * Shows recent files in a RecyclerView fed by RecentsAdapter from application.fileManager, above
 * three shortcut tiles for junk cleaning, boost and document analysis. The root view is inflated
 * once and reused when the view is recreated, while onActivityCreated builds a new adapter and
 * layout manager each time. Usage counters are recorded on every resume, and a stay-time bucket is
 * recorded when the view is destroyed. scrollToPosition relies on the layout manager captured in
 * onActivityCreated and does nothing before then.
 */
package com.obdarel.filemanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.obdarel.filemanager.OneKeyBoostLauncher;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.DocumentAnalyzeActivity;
import com.obdarel.filemanager.activity.FileBaseActivity;
import com.obdarel.filemanager.adapter.RecentsAdapter;
import com.obdarel.filemanager.launcher.JunkLauncher;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.utils.CollectDataUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.HomeRecommendConfig;

public class RecentsFragment extends FileBrowserFragment implements View.OnClickListener,
        RecentsAdapter.OnItemActionListener {
    private View rootView;

    private Context context;
    /**
     * Null until onActivityCreated, and scrollToPosition returns early while it is null.
     */
    private LinearLayoutManager layoutManager = null;
    private boolean resumed = false;
    LinearLayout junkFilesContainer;
    LinearLayout boostContainer;
    LinearLayout scanContainer;
    RecentsAdapter adapter;

    /** fragment 创建时间 */
    private long createdTimeMillis = -1;

    @Override
    public void onResume() {
        super.onResume();
        // Both counters are recorded on every resume, before the activity check.
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.RECENT_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.RECENT_PV);
        if (activity == null) {
            return;
        }
        if (activity instanceof FileBaseActivity) {
            // Setting the default fragment and updating the toolbar only happen when the host is a
            // FileBaseActivity.
            application.defaultFragment = "fragment_recent";
            ((FileBaseActivity)activity).refreshToolbar();
            ((FileBaseActivity)activity).updateToolbarState(true, true, false);
            ((FileBaseActivity)activity).refreshMenu();
            ((FileBaseActivity)activity).setToolbarVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        Logger.debug("RecentsFragment", "onCreateView");
        // Reset on every view creation, including when a cached root view is reused, so stay time
        // is measured per view lifetime.
        createdTimeMillis = System.currentTimeMillis();
        // context and activity are taken only on the first call and kept after that.
        if (context == null) {
            context = getActivity();
            activity = getActivity();
        }
        if (rootView != null) {
            // A reused root view may still be attached to its old container. It must be removed
            // first, because a view that already has a parent cannot be added to the new
            // container.
            ViewGroup vp = (ViewGroup)rootView.getParent();
            if (vp != null)
                vp.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_recents, container, false);
            // Views are looked up only on the first inflate, since later calls reuse the same
            // root.
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("RecentsFragment", "onDestroyView");
        // Stay-time buckets: up to 10 s records TIME_1, over 10 s up to 30 s records TIME_2, over
        // 30 s up to 60 s records TIME_3, and over 60 s records TIME_4. For example, 25,000 ms
        // falls into TIME_2.
        if(createdTimeMillis != -1){
            long stayTimeMillis = System.currentTimeMillis() - createdTimeMillis;
            if(stayTimeMillis <= 10000){
                CollectDataUtils.recordCountNumForOne(CollectDataUtils.RECENT_TIME_1);
            }else if(stayTimeMillis > 10000 && stayTimeMillis <= 30000){
                CollectDataUtils.recordCountNumForOne(CollectDataUtils.RECENT_TIME_2);
            }else if(stayTimeMillis > 30000 && stayTimeMillis <= 60000){
                CollectDataUtils.recordCountNumForOne(CollectDataUtils.RECENT_TIME_3);
            }else if(stayTimeMillis > 60000){
                CollectDataUtils.recordCountNumForOne(CollectDataUtils.RECENT_TIME_4);
            }
            // Resetting to -1 means a second onDestroyView without a new onCreateView records
            // nothing.
            createdTimeMillis = -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 定位控件。。查找控件。。
     */
    private void initViews(View view) {
        recyclerView = null;
        recyclerView = (RecyclerView)view.findViewById(R.id.list_view);
        noFolderLayout = (LinearLayout)view.findViewById(R.id.list_no_folder);
        noFolderText = (TextView)view.findViewById(R.id.list_no_folder_text);
        noFolderImage = (ImageView)view.findViewById(R.id.list_no_folder_img);
        junkFilesContainer = (LinearLayout)view.findViewById(R.id.ll_junkfiles_container);
        boostContainer = (LinearLayout)view.findViewById(R.id.ll_boost_container);
        scanContainer = (LinearLayout)view.findViewById(R.id.ll_scan_container);
        junkFilesContainer.setOnClickListener(this);
        boostContainer.setOnClickListener(this);
        scanContainer.setOnClickListener(this);
        //Boost control
        if(FeatureSwitch.isEnabled("filemananger_isshow_boost")) {
            boostContainer.setVisibility(View.VISIBLE);
        } else {
            boostContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays null if rootView is null, and the adapter receives it either way.
        LinearLayout loadingLayout = null;
        if (rootView != null) {
            loadingLayout = (LinearLayout)rootView.findViewById(R.id.loading_linear);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every onActivityCreated and replaces the one previously
        // attached to the reused RecyclerView.
        adapter = new RecentsAdapter(getActivity(), application.fileManager, recyclerView,
                loadingLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemActionListener(this);
        // Reads back the manager just set, which scrollToPosition then uses for its visible-range
        // queries.
        layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
    }

    @Override
    protected void onSelectionChanged(final int count, final int event, final boolean editMode) {
        super.onSelectionChanged(count, event, editMode);
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
    }

    /**
     * The branch depends on where newPosition lies relative to firstVisibleItemPosition and
     * lastVisibleItemPosition. A position at or before the first is targeted directly. The last
     * item in the list is also targeted directly. Any other position beyond the window targets
     * newPosition + 1. smooth chooses which of the two calls is used. Exceptions are printed and
     * swallowed.
     */
    @Override
    public void scrollToPosition(final int newPosition, boolean smooth) {
        if (layoutManager == null) {
            return;
        }
        try {
            // Stays 0 when there is no adapter, so the last-item branch can only match newPosition
            // -1.
            int itemCount = 0;
            if(adapter != null){
                itemCount = adapter.getItemCount();
            }
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (newPosition <= firstVisibleItemPosition) {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(newPosition);
                } else {
                    recyclerView.scrollToPosition(newPosition);
                }
            } else if (newPosition <= lastVisibleItemPosition) {
                // For example, with first 10 and last 15, position 12 is child 2. Scrolling by its
                // top edge moves that row to the top without calling scrollToPosition.
                int childTop = recyclerView.getChildAt(newPosition - firstVisibleItemPosition).getTop();
                recyclerView.scrollBy(0, childTop);
            } else if (newPosition == (itemCount - 1)) {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(newPosition);
                } else {
                    recyclerView.scrollToPosition(newPosition);
                }
            } else {
                // For example, with 30 items and last visible 15, position 20 targets 21, while
                // position 29 took the branch above and targets itself.
                if (smooth) {
                    recyclerView.smoothScrollToPosition(newPosition + 1);
                } else {
                    recyclerView.scrollToPosition(newPosition + 1);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /** The recent files were read into app.fileManager: the adapter groups them again. */
    @Override
    public void onRefreshFinished() {
        // adapter is null until onActivityCreated has run.
        adapter.refresh();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
    }

    @Override
    public void onMoreClick(View view, int position, FileInfo f) {
        // Records the tapped row view as menuAnchor before handing the file to the one-argument
        // onMoreClick.
        menuAnchor = view;
        onMoreClick(f);
    }

    @Override
    public void onClick(View v) {
        // Only the scan tile builds an intent; the other two tiles start their screens through
        // launcher helpers.
        Intent it = null;
        switch (v.getId()) {
            case R.id.ll_junkfiles_container:
                AnalyticsEvents.reportEvent(AnalyticsEvents.junkcleanPv);
                HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
                // The junk and boost tiles both report an analytics event, mark the junk-clean
                // recommendation as clicked, and pass the same source string.
                JunkLauncher.startJunkPage(getActivity(), "5021");
                break;
            case R.id.ll_boost_container:
                AnalyticsEvents.reportEvent(AnalyticsEvents.phoneboostPv);
                HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
                OneKeyBoostLauncher.startBoost(getActivity(), "5021");
                break;
            case R.id.ll_scan_container:
                AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeIconPv);
                // Uses the context captured in onCreateView.
                it = new Intent(context, DocumentAnalyzeActivity.class);
                it.addFlags(4001);
                startActivity(it);
                break;
            default:
                break;
        }
    }

}
