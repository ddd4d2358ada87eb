/*
 * Shows the result of a storage scan: a stacked percentage bar and per-category size labels built
 * from the shared categorySizes map, plus cards for large, redundant, recently created and
 * duplicate files and idle apps, each filled from a list held by FileManagerApplication. initViews
 * inflates the layout, builds the toolbar and binds widgets, and only then fills the sizes, so
 * bindViews must run before setCategorySizes. The cards are re-read on every resume. The back
 * button empties the shared scan lists before finishing, while the junk card finishes without
 * clearing them.
 */
package com.obdarel.filemanager.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.junk.JunkActivity;
import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;

/**
 * Result screen of the space analyzer. The top bar and category labels come from categorySizes, and
 * the cards come from the scan lists held in FileManagerApplication. Every card click is routed
 * through onClick.
 */
public class SpaceAnalyzerResultActivity extends FileBaseActivity implements OnClickListener {
	private ImageView backButton; // back button imageview in the toolbar
	private TextView pathText; // this text view in the toolbar is just replace
								// the path view in the action bar

	private Toolbar toolbar = null;
	LinearLayout topProgressBar;
	TextView picturesText; //text space left bottom pictures
	TextView videosText;//text space left bottom videos
	TextView audioText;//text space left bottom audio
	TextView downloadsText;//text space left bottom downloads
	TextView archivesText;//text space left bottom archives
	TextView installersText;//text space left bottom installers
	TextView documentsText;//text space left bottom documents
	TextView favoriteText;//text space left bottom favorite
	TextView bluetoothText;//text space left bottom bluetooth
	TextView safeboxText;//text space left bottom safebox
	TextView othersText;//text space left bottom others
	TextView remainderText;//text space left bottom remainder
	TextView largeFilesText; //TextView to show large files size
	TextView redundantFilesText; //TextView to show redundant files count
	TextView createdFilesText; //TextView to show created files size
	TextView idleAppsText; //TextView to show idle apps count
	TextView duplicateFilesText; //TextView to show duplicate files size
	private int delayMillis = 3000;
	
	View safeboxView;

	FrameLayout adLocation;
	View largeFilesView;
	View redundantFilesView;
	View createdFilesView;
	View idleAppsView;
	View duplicateFilesView;

	/**
	 * Holds the launching intent's flags; it stays -1 when reading them throws, and -1 matches
	 * none of the analytics branches in onCreate.
	 */
	int intentFlags =-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A failure here only leaves intentFlags at -1, so the general page-view event below is
		// still reported.
		try {
			intentFlags =getIntent().getFlags();
		} catch (Exception e) {
		    e.printStackTrace();
        }

		AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeScanResultPv);
		// The flag value picks one extra entry-point event on top of the general one; any other
		// value reports only the general event.
		if(4000 ==intentFlags) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeScanResultCardPv);
		} else if(4001 ==intentFlags){
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeScanResultIconPv);
		} else if(4002 ==intentFlags){
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeScanResultToolbarPv);
		}

		//change status bar color
		try {
			getWindow().setStatusBarColor(getResources().getColor(R.color.main_scan_analyer_top_status));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initViews() {
		// The layout must be set before every findViewById below; the snackbar, content frame, app
		// bar and params fields are inherited, not declared in this class.
		setContentView(R.layout.space_analyze_main);

		snackbarLayout = (LinearLayout) findViewById(R.id.snackbarlayout);
		snackbarText = (TextView) findViewById(R.id.snackbarlayout_text);
		contentFrame = (RelativeLayout) this.findViewById(R.id.content_frame);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		// The cast assumes the app bar's first child sits directly in the AppBarLayout.
		appBarLayoutParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();
		initToolbar();
		bindViews();
		// Runs after bindViews because it writes into the bound TextViews and into the children of
		// topProgressBar.
		setCategorySizes();

	}
	
	/**
	 * Fills the stacked usage bar and the category labels from categorySizes. Entries are read by
	 * index 0..size-1, and bar child i takes entry i. An exception in the bar step only stops the
	 * bar; the labels are still attempted.
	 */
	private void setCategorySizes() {

		try {
			// tempProgress adds up the percentages given to every bar but the last, so the last
			// bar can take what is left of 100 after truncation.
			long tempProgress = 0;
			long total = 0;
			long progress = 0;
			// total is the sum of all map values, including the remainder entry at key 11.
			for(Long item : FileManagerApplication.getInstance().categorySizes.values()){
				total += item;
			}
			// Example with sizes 1, 500 and 499 (total 1000): entry 0 gives 1*100/1000 = 0, raised
			// to 1; entry 1 gives 50, so tempProgress is 51; the last entry gets 100 - 51 = 49.
			// The weights are therefore 1, 50 and 49.
			for (int i = 0; i < FileManagerApplication.getInstance().categorySizes.size(); i++) {
				// the last bar takes whatever is left of 100
				if((FileManagerApplication.getInstance().categorySizes.size() - 1) == i){
					progress = 100 - tempProgress;
				} else {
					progress = FileManagerApplication.getInstance().categorySizes.get(i);
					// Zero or negative sizes get no width. A positive size whose integer
					// percentage truncates to 0 or 1 gets 1, so a small category stays visible.
					if(progress <= 0){
						progress = 0;
					} else {
						progress = progress * 100 / total;
						if(progress <= 1){
							progress = 1;
						}
					}
					tempProgress += progress;
				}
				// Width 0 with a weight makes the LinearLayout split its width in proportion to
				// the percentages.
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) progress);
				// Each map entry needs a bar child at the same position; if a lookup throws, the
				// catch ends the bar step but the labels below still run.
				View view = topProgressBar.getChildAt(i);
				view.setLayoutParams(layout);
			}
		} catch (Exception e) {
		    e.printStackTrace();
        }

		try {
			// Keys 0 to 11 map to the labels in this fixed order; these are the same positions the
			// bar uses for its children.
			picturesText.setText(getString(R.string.category_pictures) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(0)));
			videosText.setText(getString(R.string.category_vedios) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(1)));
			audioText.setText(getString(R.string.category_audio) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(2)));
			downloadsText.setText(getString(R.string.category_download) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(3)));
			archivesText.setText(getString(R.string.category_archives) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(4)));
			installersText.setText(getString(R.string.main_installers) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(5)));
			documentsText.setText(getString(R.string.main_document) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(6)));
			favoriteText.setText(getString(R.string.category_favorite) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(7)));
			bluetoothText.setText(getString(R.string.category_bluetooth) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(8)));
			safeboxText.setText(getString(R.string.category_private_string) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(9)));
			othersText.setText(getString(R.string.others) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(10)));
			remainderText.setText(getString(R.string.main_remainder) + ":  " + FileUtils.sizeToStringPointTwo(this, FileManagerApplication.getInstance().categorySizes.get(11)));
			// The checks run in order. On N and later with privacy mode support, the safebox row
			// is hidden. Below N it shows when the safe box is supported. On N and later it also
			// shows when isSupportInPrivacyMode is false. Every other case hides it.
			if(CommonUtils.hasN() && CommonUtils.isSupportPrivacyMode(this)) {
				safeboxView.setVisibility(View.GONE);
			} else if(CommonUtils.hasBelowN() && CommonUtils.isSafeBoxSupported(this)) {
				safeboxView.setVisibility(View.VISIBLE);
			} else if(CommonUtils.hasN() && !CommonUtils.isSupportInPrivacyMode(this)){
                safeboxView.setVisibility(View.VISIBLE);
            } else {
				safeboxView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		    e.printStackTrace();
        }
	}

	/**
	 * Bind all widgets with their view variables.
	 */
	private void bindViews() {
		final View junkFilesView = this.findViewById(R.id.rl_analyzer_junkfiles);

		this.adLocation =(FrameLayout)this.findViewById(R.id.scan_analyzer_ad_location);
		safeboxView = this.findViewById(R.id.result_analyzer_safebox);

		this.largeFilesView = this.findViewById(R.id.rl_analyzer_large_files);
		this.redundantFilesView = this.findViewById(R.id.rl_analyzer_redundant_files);
		this.createdFilesView = this.findViewById(R.id.rl_analyzer_created_files);
		this.idleAppsView = this.findViewById(R.id.rl_analyzer_idle_apps);
		this.duplicateFilesView = this.findViewById(R.id.rl_analyzer_duplicate_files);

		this.largeFilesText = (TextView)this.findViewById(R.id.tv_result_large_files);
		this.redundantFilesText = (TextView)this.findViewById(R.id.tv_result_redundant_files);
		this.createdFilesText = (TextView)this.findViewById(R.id.tv_result_created_files);
		this.idleAppsText = (TextView)this.findViewById(R.id.tv_result_idle_apps);
		this.duplicateFilesText = (TextView)this.findViewById(R.id.tv_result_duplicate_files);

		// All cards share this activity as their listener, and onClick tells them apart by view
		// id.
		junkFilesView.setOnClickListener(this);
		this.largeFilesView.setOnClickListener(this);
		this.redundantFilesView.setOnClickListener(this);
		this.createdFilesView.setOnClickListener(this);
		this.idleAppsView.setOnClickListener(this);
		this.duplicateFilesView.setOnClickListener(this);

		this.topProgressBar =(LinearLayout)this.findViewById(R.id.ll_top_progressbar);
		picturesText = (TextView) findViewById(R.id.tv_space_analyzer_pictures);//Picture category
		videosText = (TextView) findViewById(R.id.tv_space_analyzer_videos);//video category
		audioText = (TextView) findViewById(R.id.tv_space_analyzer_audio);//audio category
		downloadsText = (TextView) findViewById(R.id.tv_space_analyzer_downloads);//downloads category
		archivesText = (TextView) findViewById(R.id.tv_space_analyzer_archives);//archives category
		installersText = (TextView) findViewById(R.id.tv_space_analyzer_installers);//installers category
		documentsText = (TextView) findViewById(R.id.tv_space_analyzer_documents);//documents category
		favoriteText = (TextView) findViewById(R.id.tv_space_analyzer_favorite);//favorite category
		bluetoothText = (TextView) findViewById(R.id.tv_space_analyzer_bluetooth);//bluetooth category
		safeboxText = (TextView) findViewById(R.id.tv_space_analyzer_safebox);//safebox category
		othersText = (TextView) findViewById(R.id.tv_space_analyzer_others);//others category
		remainderText = (TextView) findViewById(R.id.tv_space_analyzer_remainder);//remainder category
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume rather than once in initViews, so coming back from a detail screen
		// re-reads the shared lists.
		this.updateCardVisibility();
	}

	/**
	 * 设置相关视图的可见性
	 */
	private void updateCardVisibility() {
		// Each card is hidden when its list is empty. Otherwise it shows a summed size (large,
		// created, duplicate) or an item count (redundant, idle apps).
		if (FileManagerApplication.getInstance().largeFiles.size() < 1) {
			largeFilesView.setVisibility(View.GONE);
		} else {
			largeFilesText.setText(getLargeFilesSizeText());
			largeFilesView.setVisibility(View.VISIBLE);
		}
		if (FileManagerApplication.getInstance().redundantFiles.size() < 1) {
			redundantFilesView.setVisibility(View.GONE);
		} else {
			redundantFilesText.setText(FileManagerApplication.getInstance().redundantFiles.size() + " " + getString(R.string.main_item));
			redundantFilesView.setVisibility(View.VISIBLE);
		}
		if (FileManagerApplication.getInstance().recentFiles.size() < 1) {
			createdFilesView.setVisibility(View.GONE);
		} else {
			createdFilesText.setText(getCreatedFilesSizeText());
			createdFilesView.setVisibility(View.VISIBLE);
		}
		if (FileManagerApplication.getInstance().appDetails.size() < 1) {
			idleAppsView.setVisibility(View.GONE);
		} else {
			idleAppsText.setText(FileManagerApplication.getInstance().appDetails.size() + " " + getString(R.string.main_item));
			idleAppsView.setVisibility(View.VISIBLE);
		}
		if (FileManagerApplication.getInstance().duplicateFiles.size() < 1) {
			duplicateFilesView.setVisibility(View.GONE);
		} else {
			duplicateFilesText.setText(getDuplicateFilesSizeText());
			duplicateFilesView.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Sums getFileSize over the shared duplicate list and formats the total; it is only called
	 * when that list is non-empty.
	 */
	private String getDuplicateFilesSizeText() {
		long duplicateFilesSize = 0;
		for (FileInfo info : FileManagerApplication.getInstance().duplicateFiles) {
			duplicateFilesSize += info.getFileSize();
		}
		return FileUtils.sizeToStringPointTwo(this, duplicateFilesSize);
	}
	/**
	 * The recentFiles list feeds the created-files card.
	 */
	private String getCreatedFilesSizeText() {
		long createdFilesSize = 0;
		for (FileInfo info : FileManagerApplication.getInstance().recentFiles) {
			createdFilesSize += info.getFileSize();
		}
		return FileUtils.sizeToStringPointTwo(this, createdFilesSize);
	}

	private String getLargeFilesSizeText() {
		long largeFilesSize = 0;
		for (FileInfo info : FileManagerApplication.getInstance().largeFiles) {
			largeFilesSize += info.getFileSize();
		}
		return FileUtils.sizeToStringPointTwo(this, largeFilesSize);
	}

	/**
	 * Inflates a custom bar into the toolbar and installs it as the support action bar. Only the
	 * custom view is displayed; the title and home-as-up are off, so the inflated back ImageView
	 * handles navigation.
	 */
	public void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.space_analyze_toolbar);
		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.space_analyze_actionbar, null);
		if (v != null) {
			toolbar.addView(v);
			setSupportActionBar(toolbar);
			Drawable indicator = getResources().getDrawable(
					R.drawable.ic_back);
			getSupportActionBar().setHomeAsUpIndicator(indicator);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		normalBar
= (RelativeLayout) v.findViewById(R.id.normal_bar);
		backButton = (ImageView) v
				.findViewById(R.id.space_analyze_back);
		// The back button shares onClick with the cards.
		backButton.setOnClickListener(this);
		pathText = (TextView) v
				.findViewById(R.id.space_analyze_path_text);
		pathText.setText(getString(R.string.main_space_analyzer));
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if (id == R.id.space_analyze_back) {
			// Clearing before finish means the next scan result screen starts from empty lists
			// unless a new scan refills them.
			clearScanResults();
			finish();
		} else if(id == R.id.rl_analyzer_junkfiles) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultJunkcleanPv);
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultAllPv);

			// The junk screen replaces this one: the intent gets extra flags, this activity
			// finishes, and the scan lists are left intact.
			Intent intent =new Intent(SpaceAnalyzerResultActivity.this, JunkActivity.class);
			intent.addFlags(2124);
			startActivity(intent);
			finish();
		} else if(id == R.id.rl_analyzer_large_files) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultLargePv);
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultAllPv);

			// The large, redundant, created and duplicate cards all open ScanResultActivity and
			// differ only in the scan_result_enter extra value. Each reports its own event and
			// then analyzeResultAllPv.
			final Intent intent = new Intent(SpaceAnalyzerResultActivity.this , ScanResultActivity.class);
			intent.putExtra("scan_result_enter" , "scan_result_enter_from_largefiles");
			startActivity(intent);
		} else if(id == R.id.rl_analyzer_redundant_files) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultRedundantPv);
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultAllPv);

			final Intent intent = new Intent(SpaceAnalyzerResultActivity.this , ScanResultActivity.class);
			intent.putExtra("scan_result_enter" , "scan_result_enter_from_redundant_files");
			startActivity(intent);
		} else if(id == R.id.rl_analyzer_created_files) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultRecentPv);
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultAllPv);

			final Intent intent = new Intent(SpaceAnalyzerResultActivity.this , ScanResultActivity.class);
			intent.putExtra("scan_result_enter" , "scan_result_enter_from_recently_created_files");
			startActivity(intent);
		} else if(id == R.id.rl_analyzer_idle_apps) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultIdlePv);
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultAllPv);
			// Idle apps open a separate screen with no extras.
			final Intent intent = new Intent(SpaceAnalyzerResultActivity.this , IdleAppActivity.class);
			startActivity(intent);
		} else if(id == R.id.rl_analyzer_duplicate_files) {
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultDuplicatePv);
			AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeResultAllPv);
			final Intent intent = new Intent(SpaceAnalyzerResultActivity.this , ScanResultActivity.class);
			intent.putExtra("scan_result_enter" , "scan_result_enter_from_duplicate_files");
			startActivity(intent);
		}
		// The superclass handler runs after every branch, including the ones that already called
		// finish().
		super.onClick(v);
	}

	/*Clear scan results */
	private void clearScanResults(){
		// Each shared list is emptied in place, so anything else holding the same list objects
		// sees them empty; an exception skips the remaining clears.
		try{
			FileManagerApplication.getInstance().largeFiles.clear();
			FileManagerApplication.getInstance().duplicateFiles.clear();
			FileManagerApplication.getInstance().redundantFiles.clear();
			FileManagerApplication.getInstance().recentFiles.clear();
			FileManagerApplication.getInstance().appDetails.clear();
		} catch (Exception e) {

		}
	}

}
