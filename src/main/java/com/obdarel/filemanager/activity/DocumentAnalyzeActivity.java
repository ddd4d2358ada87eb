/*
 * Runs six background file scans in parallel on a progress screen, then opens the space analyzer
 * result screen. initLayout builds the toolbar and progress views, then starts the six
 * FileScanTask instances with this activity as their callback. Each callback hides one progress
 * spinner, shows that row's done icon and, where a size is reported, adds it to the running total
 * shown in the header. The activity's monitor guards the shared counter and total; when all six
 * categories have reported, a delayed message hands control to the result screen and finishes this
 * one. Leaving via the back control or destruction asks every task to stop.
 */
package com.obdarel.filemanager.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.callback.FileOperationCallback;
import com.obdarel.filemanager.task.FileScanTask;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.view.AnalyzeViewNew;

public class DocumentAnalyzeActivity extends FileBaseActivity implements FileOperationCallback {

    private ImageView editBackView;
    private TextView pathText;

    private Toolbar toolbar = null;

    // scan view related
    AnalyzeViewNew scanView;

    // task views
    View largeFilesProgress;
    View redundantProgress;
    View createdProgress;
    View idleAppsProgress;
    View duplicateProgress;
    View allProgress;

    View largeFilesIcon;
    View redundantIcon;
    View createdIcon;
    View idleIcon;
    View duplicateIcon;
    View allIcon;

    /**
     * Running sum of the sizes reported by the large, redundant, recent and duplicate callbacks;
     * the idle-apps and finish callbacks add nothing.
     */
    private long totalSize;
    TextView cacheSizeText;
    /**
     * Number of categories that have reported so far; read and written only inside synchronized
     * onCategoryDone.
     */
    private int finishedCount = 0;

    FileScanTask.LargeFilesTask largeTask;
    FileScanTask.RedundantFilesTask redundantTask;
    FileScanTask.StorageUsageTask storageTask;
    FileScanTask.RecentFilesTask recentFilesTask;
    FileScanTask.RecentAppsTask recentAppsTask;
    FileScanTask.DuplicateFilesTask duplicateTask;

    /**
     * Flags copied from the launching intent in onCreate and passed on to the result screen's
     * intent.
     */
    int intentFlags = -1;

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there;
     * the message code sent by onCategoryDone is not inspected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The result screen is only started while this activity is still alive, but finish is
            // called in every case so the progress screen never lingers.
            if (!DocumentAnalyzeActivity.this.isFinishing() && !DocumentAnalyzeActivity.this.isDestroyed()) {
                Intent intent = new Intent(DocumentAnalyzeActivity.this, SpaceAnalyzerResultActivity.class);
                intent.addFlags(intentFlags);
                startActivity(intent);
            }
            DocumentAnalyzeActivity.this.finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Wrapped in try/catch so a failure here leaves intentFlags at its initial value
            // instead of aborting creation.
            intentFlags = getIntent().getFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsEvents.reportEvent(AnalyticsEvents.analyzePv);
        try {
            // Any exception from this call is printed and ignored, so the status bar simply keeps
            // its default colour.
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_scan_analyer_top_status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.analyze_toolbar);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The custom bar is inflated without a parent and then added to the toolbar, so the
        // toolbar owns its layout.
        View mCustomView = mInflater.inflate(R.layout.document_analyze_actionbar, null);
        if (mCustomView != null) {
            toolbar.addView(mCustomView);
            setSupportActionBar(toolbar);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
            getSupportActionBar().setHomeAsUpIndicator(drawable);

            // Enabling the custom view and hiding the title and home-as-up indicator means the
            // only back control on screen is the custom editBackView.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        }
        // normalBar, snackbarLayout, snackbarText, contentFrame, appBarLayout and
        // appBarChildParams are inherited fields that this class fills in.
        normalBar = (RelativeLayout) mCustomView.findViewById(R.id.normal_bar);
        editBackView = (ImageView) mCustomView.findViewById(R.id.document_analyze_edit_back);
        editBackView.setOnClickListener(this);
        pathText = (TextView) mCustomView.findViewById(R.id.document_analyze_path_text);
        pathText.setText(getString(R.string.main_space_analyzer));
    }

    @Override
    public void initLayout() {
        // The content view must be set first, since every findViewById below, including those in
        // initToolbar and initScanViews, searches it.
        setContentView(R.layout.document_analyze_main);
        snackbarLayout = (LinearLayout) findViewById(R.id.snackbarlayout);
        snackbarText = (TextView) findViewById(R.id.snackbarlayout_text);
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarChildParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();

        initToolbar();

        initScanViews();

        // Tasks start last so the progress views and header text already exist when their
        // callbacks arrive; the callbacks still null-check each view.
        initTasks();
    }

    private void initTasks() {
        largeTask = new FileScanTask.LargeFilesTask(this, this);
        redundantTask = new FileScanTask.RedundantFilesTask(this, this);
        storageTask = new FileScanTask.StorageUsageTask(this, this);
        recentFilesTask = new FileScanTask.RecentFilesTask(this, this);
        recentAppsTask = new FileScanTask.RecentAppsTask(this, this);
        duplicateTask = new FileScanTask.DuplicateFilesTask(this, this);

        // THREAD_POOL_EXECUTOR lets the six scans run concurrently instead of one after another on
        // the default serial executor.
        largeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        redundantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        storageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        recentFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        recentAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        duplicateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initScanViews() {

        // title views
        cacheSizeText = (TextView) findViewById(R.id.document_analyze_cache_size);
        scanView = (AnalyzeViewNew) findViewById(R.id.analyze_scan_view);
        scanView.startRotation();

        largeFilesProgress = findViewById(R.id.pb_large_files);
        redundantProgress = findViewById(R.id.pb_redundant_files);
        createdProgress = findViewById(R.id.pb_recently_created_files);
        idleAppsProgress = findViewById(R.id.pb_idle_apps);
        duplicateProgress = findViewById(R.id.pb_duplicate_files);
        allProgress = findViewById(R.id.pb_all_files);

        largeFilesIcon = findViewById(R.id.iv_large_files);
        redundantIcon = findViewById(R.id.iv_redundant_files);
        createdIcon = findViewById(R.id.iv_recently_created_files);
        idleIcon = findViewById(R.id.iv_idle_apps);
        duplicateIcon = findViewById(R.id.iv_duplicate_files);
        allIcon = findViewById(R.id.iv_all_files);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.document_analyze_edit_back:
                exitActivity();
                break;
            default:
                break;
        }
        // Every click, including the back control, is also passed to the base class.
        super.onClick(v);
    }

    private void exitActivity() {
        // Stop requests go out before finish so the scans do not keep running for an activity that
        // is closing.
        cancelTasks();
        finish();
    }

    private void cancelTasks() {
        // Null checks cover an activity that is destroyed before initLayout has created the tasks.
        if (largeTask != null) {
            largeTask.requestStop();
        }

        if (redundantTask != null) {
            redundantTask.requestStop();
        }

        if (storageTask != null) {
            storageTask.requestStop();
        }

        if (recentFilesTask != null) {
            recentFilesTask.requestStop();
        }

        if (recentAppsTask != null) {
            recentAppsTask.requestStop();
        }

        if (duplicateTask != null) {
            duplicateTask.requestStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelTasks can run twice when the user leaves via the back control, once here and once
        // in exitActivity.
        cancelTasks();
    }

    @Override
    public void onLargeFilesScanned(long size) {
        // count size
        addSize(size);
        if (largeFilesProgress != null) {
            largeFilesProgress.setVisibility(View.GONE);
        }
        if (largeFilesIcon != null) {
            largeFilesIcon.setVisibility(View.VISIBLE);
        }
        onCategoryDone();
    }

    /**
     * Synchronized with onCategoryDone on the activity's monitor, so concurrent reports cannot
     * lose an update; e.g. reports of 300 and 50 leave totalSize at 350, which is then formatted
     * for the header.
     */
    private synchronized void addSize(long size) {
        totalSize += size;
        if (cacheSizeText != null) {
            cacheSizeText.setText(FileUtils.sizeToStringPointTwo(this, totalSize));
        }
    }

    // once all six scans have reported, open the result screen after a short delay
    private synchronized void onCategoryDone() {
        finishedCount++;

        // Six is the number of callbacks that call onCategoryDone: onLargeFilesScanned,
        // onRedundantFilesScanned, onRecentFilesScanned, onDuplicateFilesScanned, onIdleAppsScanned
        // and onFinish. If any one of them never fires, the result screen never opens.
        if (finishedCount >= 6 && !isFinishing() && !isDestroyed()) {
            // With the count at six, the result screen opens one second later through the handler;
            // a check that fails here sends no message.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onRedundantFilesScanned(long size) {
        // redundantProgress, redundantIcon
        addSize(size);

        if (redundantProgress != null) {
            redundantProgress.setVisibility(View.GONE);
        }
        if (redundantIcon != null) {
            redundantIcon.setVisibility(View.VISIBLE);
        }
        onCategoryDone();
    }

    @Override
    public void onRecentFilesScanned(long size) {
        // createdProgress, createdIcon
        addSize(size);
        if (createdProgress != null) {
            createdProgress.setVisibility(View.GONE);
        }
        if (createdIcon != null) {
            createdIcon.setVisibility(View.VISIBLE);
        }
        onCategoryDone();
    }

    @Override
    public void onIdleAppsScanned() {
        // idleAppsProgress, idleIcon
        if (idleAppsProgress != null) {
            idleAppsProgress.setVisibility(View.GONE);
        }
        if (idleIcon != null) {
            idleIcon.setVisibility(View.VISIBLE);
        }
        onCategoryDone();
    }

    @Override
    public void onDuplicateFilesScanned(long size) {
        // duplicateProgress, duplicateIcon
        addSize(size);
        if (duplicateProgress != null) {
            duplicateProgress.setVisibility(View.GONE);
        }
        if (duplicateIcon != null) {
            duplicateIcon.setVisibility(View.VISIBLE);
        }
        onCategoryDone();
    }

    @Override
    public void onFinish() {
        // onFinish stands for the all-files row and, like onIdleAppsScanned, adds nothing to the
        // total.
        if (allProgress != null) {
            allProgress.setVisibility(View.GONE);
        }
        if (allIcon != null) {
            allIcon.setVisibility(View.VISIBLE);
        }
        onCategoryDone();
    }

}
