/*
 * Runs the home screen: a grid of file categories, a storage-usage panel, a ViewPager of header
 * pages and an unlock flow for the safe box. onCreateView inflates the root view once and reuses
 * it afterwards. onLoadFinished then sets the grid layout, binds the storage views and queues one
 * storage task per volume; each task reports back through StorageTaskListener into dataHandler.
 * Category clicks record counters, set FileCategoryStats.currentCategory and then open the private
 * browser, start checkSafeBox, or ask the host StorageViewCallback to refresh. Count texts load
 * asynchronously and are written into categoryItems and FileCategoryStats.categoryCounts, then
 * persisted.
 */
package com.obdarel.filemanager.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.FileViewCallback;
import com.obdarel.filemanager.OneKeyBoostLauncher;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.DocumentAnalyzeActivity;
import com.obdarel.filemanager.activity.FileBaseActivity;
import com.obdarel.filemanager.activity.FileBrowserActivity;
import com.obdarel.filemanager.activity.FileSafeActivity;
import com.obdarel.filemanager.adapter.MainCategoryAdapter;
import com.obdarel.filemanager.launcher.JunkLauncher;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.task.ProgressInfo;
import com.obdarel.filemanager.taskcallback.StorageViewCallback;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.utils.CollectDataUtils;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.HomeAdConfig;
import com.obdarel.filemanager.utils.HomeRecommendConfig;
import com.obdarel.filemanager.utils.PrivacyModeHelper;
import com.obdarel.filemanager.utils.SafeInfo;
import com.obdarel.filemanager.utils.SafeUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.utils.TaskInfo;
import com.obdarel.filemanager.view.BottomDefinedProgressbar;
import com.obdarel.filemanager.view.CercleView;
import com.obdarel.filemanager.view.CircleImageViewIndicator;
import com.obdarel.filemanager.view.ProgressViewNew;
import com.obdarel.filemanager.view.UpdateDialog;
import com.obdarel.filemanager.viewnew.ticker.TickerUtils;
import com.obdarel.filemanager.viewnew.ticker.TickerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * fragment for main categories displaying.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CategoryFragment extends FileBrowserFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener, MainCategoryAdapter.CategoryClickListener, FileViewCallback,
    UpdateDialog.OnUpdateListener {
  private static final String TAG = CategoryFragment.class.getSimpleName();
  /**
   * Grid entries in the fixed order built by buildCategoryList; an item's index is the position
   * handleCategoryClick switches on, so both must change together.
   */
  private ArrayList<CategoryItem> categoryItems;
  private MainCategoryAdapter categoryAdapter;
  private Resources resources;
  private RecyclerView recyclerView;
  private View phoneStorage;
  private View sdStorage;
  private View externalStorage;
  private LinearLayout storageLandLayout;
  private View storageLayout;
  private View landView;
  private View topFileAnalyze;
  private View analyzeClose;
  LinearLayout junkFilesContainer;
  LinearLayout boostContainer;
  LinearLayout scanContainer;
  private ImageView newTipIv;
  private ImageView newTipAntivirus;
  LinearLayout backgroundLayout;
  private ImageView arrowView;
  private Context context;
  private FrameLayout adContainer;
  private FrameLayout adLayoutPage;
  private Activity activity;
  /**
   * Host activity as StorageViewCallback; stays null when the activity does not implement that
   * interface.
   */
  private StorageViewCallback listener;
  private View rootView;
  private FingerprintManagerCompat fingerprintCompat;
  private FingerprintManager fingerprintManager;
  private CancellationSignal cancelSignal;
  /**
   * While true, startFingerprintAuth does nothing and checkSafeBox shows the password dialog
   * instead of the fingerprint one; restartFingerprintRunnable clears it.
   */
  private boolean fingerprintPending;
  protected StorageManager2 storageManager;
  private FileManagerApplication app = FileManagerApplication.getInstance();
  /**
   * Set by refreshLayout right after onLoadFinished has already queued storage tasks, so the next
   * onResume skips its own refreshStorageInfo once and then clears the flag.
   */
  private boolean needsStorageRefresh = false;
  /**
   * Shared character set handed to the ticker view in initViewPager.
   */
  private static final char[] tickerChars = TickerUtils.getDefaultCharacters();
  private final double lowAlpha = 0.35;
  private final double highAlpha = 0.75;
  private boolean ready;
  public final int MODE_NONE = -1;
  public final int MODE_DEFAULT = 0;
  public final int MODE_ALT = 1;
  public final int MODE_THIRD = 2;
  /**
   * MODE_FOURTH takes the value of MODE_ALT, so both are 1.
   */
  public final int MODE_FOURTH = MODE_ALT;
  /**
   * Last pager position seen by onPageSelected; initViewPager uses it to put the indicator back on
   * the same dot after the pager is rebuilt.
   */
  private int currentPage;
  /**
   * Reset to -1 whenever the view is created and when the fragment is destroyed.
   */
  private long lastClickTime;
  /**
   * Short grid lengths: landscapeShortCount in landscape, portraitShortCount in portrait.
   */
  private int landscapeShortCount = 6;
  private int portraitShortCount = 8;
  /**
   * hashCode of the view at page 1 the last time page 1 was selected; comparing it tells whether
   * the same page view was selected again.
   */
  private int lastPageHash;
  /**
   * Holds only a weak reference to this fragment; its pending messages are cleared in
   * onDestroyView.
   */
  private FragmentHandler pageHandler;
  int defaultSize = 30;
  private boolean isSetup = false;
  /**
   * Snapshot taken in onCreate; onDestroy writes false back to the config, so only the first
   * fragment instance sees true. scrollToAdPage reads it.
   */
  private boolean firstInMain;
  /**
   * True until the first onResume completes, which keeps the update dialog and the ad-page scroll
   * from running on the first resume.
   */
  private boolean firstResume = true;

  boolean visible = false;
  ViewPager viewPager;
  CircleImageViewIndicator indicator;
  CategoryPagerAdapter pagerAdapter;
  ProgressViewNew progressView;
  RelativeLayout clickLayout;
  TickerView tickerView;
  ImageView circleBg;
  ImageView circleCirque;
  ImageView circleCirqueTwo;
  CercleView cercleView;
  String[] extraTexts = new String[2];
  /**
   * Rebuilt by each refreshStorageInfo call, holding the paths of the volumes shown, in the order
   * phone, SD, external.
   */
  List<String> storagePaths = null;
  /**
   * Added to the main looper's queue in onCreate and removed in onDestroy.
   */
  private IdleQueueHandler idleHandler = new IdleQueueHandler();
  /**
   * Time the view was created, or -1 when no timing is open; onDestroyView turns the elapsed time
   * into a duration bucket.
   */
  private long viewCreateTime = -1;
  private double scrollOffset = 0;
  /**
   * The no-argument Handler binds to the looper of the thread that builds the fragment, so storage
   * views are touched on that thread. A what of 0 carries a storage progress in its Bundle; small
   * values are category indexes for analytics, 100 reloads counts, and 1001 and 1005 are
   * fingerprint outcomes.
   */
  private Handler dataHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      ProgressInfo taskResult = null;
      int task = msg.what;
      TaskInfo taskInfo = null;
      // Only a what of 0 carries a payload, and the task type inside it replaces what for the
      // switch below.
      if (task == 0) {
        Bundle result = msg.getData();
        if (result == null) {
          return;
        }
        //判断是哪个任务
        taskResult = (ProgressInfo) result.getSerializable("TASKRESULT");
        taskInfo = taskResult.getTaskInfo();
        if (taskInfo == null) {
          return;
        }
        // Replaces the message code with the type stored in the TaskInfo, so storage progress
        // reaches the TYPE_STORAGE case.
        task = taskInfo.getBaseTaskType();
      }
      switch (task) {
        // The three views come from the TaskInfo built in refreshStorageInfo, which pairs each
        // volume with its own size text, progress bar and percent label.
        case TaskInfo.TYPE_STORAGE:
          TextView textView = taskInfo.getStorageSize();
          BottomDefinedProgressbar progressBar = taskInfo.getStorageProgress();
          TextView storagePercent = taskInfo.getStoragePercent();
          String sizeText = taskResult.getSizeText();
          long total = taskResult.getTotal();
          long free = taskResult.getAvailable();
          int adapterMode = taskInfo.getAdapterMode();
          textView.setText(sizeText);
          // The size text is always set, but only adapter mode 1 also updates the bar and the
          // percentage.
          if (adapterMode == 1) {
            // Used fraction, computed in double to avoid integer division. Example: total 64 GB
            // and free 16 GB give (64 - 16) / 64 = 0.75, so the bar gets 75 and the label reads
            // "75%".
            double value = (total - free) / (double) total;
            progressBar.setProgress((int) (value * 100));
            if (storagePercent != null) {
              storagePercent.setText((int) (value * 100) + "%");
            }
          }
          break;

        // Cases 0 to 9 are the category indexes posted by handleCategoryClick; each records the
        // usage counter for that category. Positions 3, 4, 6 and 7 record theirs directly in the
        // click handler instead.
        case 0:
          CommonUtils.recordCountNumForFA(context, "image_num", app);
          break;
        case 1:
          CommonUtils.recordCountNumForFA(context, "video_num", app);
          break;
        case 2:
          CommonUtils.recordCountNumForFA(context, "audio_num", app);
          break;
        case 5:
          CommonUtils.recordCountNumForFA(context, "installer_num", app);
          break;
        case 9:
          CommonUtils.recordCountNumForFA(context, "private_mode_num", app);
          break;
        case 8:
          CommonUtils.recordCountNumForFA(context, "favorite_num", app);
          break;
        // Code 100 reloads all category counts.
        case 100:
          refreshCounts();
          break;
        // The fingerprint results: a match opens the current safe, a match on a safe gone
        // leads to the password dialog.
        case 1001:
          fingerprintDialog.dismiss();
          SafeUtils.openSafe(activity, currentSafePath);
          break;
        case 1005:
          fingerprintDialog.dismiss();
          showPasswordDialog();
          break;

      }
    }
  };
  /**
   * Reacts to any message by asking the host activity to update its ad layout with the value 2.0,
   * but only while the activity is neither destroyed nor finishing.
   */
  private Handler adHandler = new Handler() {

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity
          instanceof FileBaseActivity) {
        ((FileBrowserActivity) activity).updateAdLayout(2.0f);
      }
    }
  };
  private AlertDialog passwordDialog = null;
  private AlertDialog questionDialog = null;
  private AlertDialog fingerprintDialog = null;
  /**
   * Clears the pending flag first, because startFingerprintAuth returns without doing anything
   * while fingerprintPending is true.
   */
  private final Runnable restartFingerprintRunnable = new Runnable() {
    @Override public void run() {
      fingerprintPending = false;
      startFingerprintAuth();
    }
  };
  ImageView stateIcon;

  /**
   * Builds nine fixed entries plus one optional private tile, so the list holds 9 or 10 items;
   * onResume relies on those two sizes. A null ad drawable always yields the Bluetooth tile in
   * slot 6.
   */
  @SuppressWarnings("rawtypes") private ArrayList buildCategoryList(Drawable ad) {
    ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
    // Reserves room for every entry up front; the list never holds more than 10.
    items.ensureCapacity(12);
    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_pictures, null),
        resources.getString(R.string.category_pictures), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));

    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_videos, null),
        resources.getString(R.string.category_vedios), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));
    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_audiomdpi, null),
        resources.getString(R.string.category_audio), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));
    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_downloadsmdpi, null),
        resources.getString(R.string.category_download), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));
    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_archivesmdpi, null),
        resources.getString(R.string.category_archives), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));
    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_installersmdpi, null),
        resources.getString(R.string.main_installers), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));
    // Slot 6 holds either the ad tile or Bluetooth. The ad tile needs three things: the cloud
    // value (2 or 1), the ready flag and a non-null drawable. The branch taken is stored in the
    // application's promoTileMode field, so a later click on slot 6 can tell which tile it is.
    if (FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(), "filemanager_zhike_ad_open", 0) == 2
        && FileBrowserActivity.zhikeAdReady
        && ad != null) {
      items.add(new CategoryItem(ad, resources.getString(R.string.main_surprise),
          resources.getDrawable(R.drawable.main_categre_bg_tra, null), R.color.main_grid_item_color, false, true));
      FileManagerApplication.getInstance().promoTileMode = 2;
    } else if (FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(), "filemanager_zhike_ad_open", 0) == 1
        && FileBrowserActivity.zhikeAdReady
        && ad != null) {
      // Mode 1 shows the same ad drawable under a different title; handleCategoryClick returns
      // without any action for this tile.
      items.add(new CategoryItem(ad, resources.getString(R.string.main_category_broswer),
          resources.getDrawable(R.drawable.main_categre_bg_tra, null), R.color.main_grid_item_color, false, true));
      FileManagerApplication.getInstance().promoTileMode = 1;
    } else {
      items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_bluetoothmdpi, null),
          resources.getString(R.string.category_bluetooth), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
          R.color.main_grid_item_color, false));
      FileManagerApplication.getInstance().promoTileMode = 0;
    }

    // Documents sits at index 7 and favorite at 8; from favorite on, entries are built with the
    // highlight flag set.
    items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_documentsmdpi, null),
        resources.getString(R.string.main_document), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
        R.color.main_grid_item_color, false));
    items.add(
        new CategoryItem(resources.getDrawable(R.drawable.ic_favoritemdpi), resources.getString(R.string.category_favorite),
            resources.getDrawable(R.drawable.main_categre_bg_tra), R.color.main_grid_item_color, true));
    // At most one of these branches adds the private tile at index 9. When none matches, the list
    // stops at 9 items and has no index 9.
    if (CommonUtils.hasN() && CommonUtils.isSupportPrivacyMode(context)) {
      items.add(new CategoryItem(resources.getDrawable(R.drawable.ic_private, null),
          resources.getString(R.string.category_private), resources.getDrawable(R.drawable.main_categre_bg_tra, null),
          R.color.main_grid_item_color, true));
    } else if (CommonUtils.hasBelowN() && CommonUtils.isSafeBoxSupported(activity)) {
      items.add(
          new CategoryItem(resources.getDrawable(R.drawable.ic_private), resources.getString(R.string.category_private_string),
              resources.getDrawable(R.drawable.main_categre_bg_tra), R.color.main_grid_item_color, true));
    } else if (CommonUtils.hasN() && !CommonUtils.isSupportInPrivacyMode(context)) {
      items.add(
          new CategoryItem(resources.getDrawable(R.drawable.ic_private), resources.getString(R.string.category_private_string),
              resources.getDrawable(R.drawable.main_categre_bg_tra), R.color.main_grid_item_color, true));
    }
    return items;
  }

  /**
   * Runs the page refresh hook only while the fragment is attached to an activity.
   */
  public void refreshPageIfAdded() {
    if (isAdded()) {
      refreshPageHook();
    }
  }

  /**
   * Both click sources, the AdapterView one and the adapter callback below, lead to the same
   * handler with the grid position.
   */
  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    handleCategoryClick(position);
  }

  @Override public void onItemClick(View view, int position) {
    handleCategoryClick(position);
  }

  /**
   * The position is an index into categoryItems. Each case records its UV and PV counters and sets
   * FileCategoryStats.currentCategory, then either posts the position to dataHandler or records
   * its counter directly. The routing after the switch decides where the click leads. Unknown
   * positions return at once, so nothing after the switch runs for them.
   */
  private void handleCategoryClick(int position) {
    switch (position) {
      case 0:
        // Only the pictures tile stamps lastTaskId with the click time.
        FileManagerApplication.getInstance().lastTaskId = System.currentTimeMillis();
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.PICTURE_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.PICTURE_PV);
        FileCategoryStats.currentCategory = 0;
        break;
      case 1:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.VIDEO_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.VIDEO_PV);
        FileCategoryStats.currentCategory = 1;
        // Posting the position lets dataHandler record the usage counter later on its looper; the
        // cases for 2, 5, 8 and 9 work the same way.
        dataHandler.sendEmptyMessage(1);
        break;
      case 2:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.AUDIO_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.AUDIO_PV);
        FileCategoryStats.currentCategory = 2;
        dataHandler.sendEmptyMessage(2);
        break;

      case 3:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.DOWNLOAD_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.DOWNLOAD_PV);
        FileCategoryStats.currentCategory = 3;
        CommonUtils.recordCountNumForFA(context, "downloads_num", app);
        break;
      case 4:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.ARCHIVE_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.ARCHIVE_PV);
        FileCategoryStats.currentCategory = 4;
        CommonUtils.recordCountNumForFA(context, "archives_num", app);
        // Opening archives also sets the feature flag filemanager_new_photo_show to true.
        FeatureSwitch.setBoolean("filemanager_new_photo_show", true);
        break;
      case 5:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.INSTALLER_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.INSTALLER_PV);
        FileCategoryStats.currentCategory = 5;
        dataHandler.sendEmptyMessage(5);
        break;
      case 6:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.BLUETOOTH_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.BLUETOOTH_PV);
        // The cloud value is read again at click time, and it must also match the promoTileMode
        // stored when the list was built. A tile built as Bluetooth therefore still acts as
        // Bluetooth after the switch changes.
        if (FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(), "filemanager_zhike_ad_open", 0) == 2
            && FileBrowserActivity.zhikeAdReady
            && FileManagerApplication.getInstance().promoTileMode == 2) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          // The target URL comes from a static field of FileBrowserActivity. Any exception from
          // startActivity, such as no app handling the URI, is logged, and the return then skips
          // the routing and the edit-mode reset below.
          Uri contentUrl = Uri.parse(FileBrowserActivity.zhikeTargetUrl);
          intent.setData(contentUrl);
          try {
            getActivity().startActivity(intent);
          } catch (Exception e) {
            Log.e("edward123", "An Exception occurred because of web uri is invalid.");
            e.printStackTrace();
          }
          return;
        } else if (FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(), "filemanager_zhike_ad_open", 0) == 1
            && FileBrowserActivity.zhikeAdReady
            && FileManagerApplication.getInstance().promoTileMode == 1) {
          // The mode-1 tile ends the click here, so no category is set and no routing happens.
          return;
        } else {
          // Only reached when the tile was built as Bluetooth or the ad conditions no longer hold.
          FileCategoryStats.currentCategory = 6;
          CommonUtils.recordCountNumForFA(context, "bluetooth_num", app);
        }
        break;
      case 7:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.DOCUMENT_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.DOCUMENT_PV);
        FileCategoryStats.currentCategory = 7;
        CommonUtils.recordCountNumForFA(context, "documents_num", app);
        break;
      case 8:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.FAVOURITE_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.FAVOURITE_PV);
        FileCategoryStats.currentCategory = 8;
        dataHandler.sendEmptyMessage(8);
        break;
      case 9:
        CollectDataUtils.recordCountNumFor24(CollectDataUtils.SAFE_BOX_UV);
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.SAFE_BOX_PV);
        FileCategoryStats.currentCategory = 9;

        dataHandler.sendEmptyMessage(9);

        break;
      default:
        return;
    }
    // Routing. For position 9, privacy-mode support opens the private browser; below N with
    // safe-box support, or on N without in-privacy-mode support, the safe-box check runs. Every
    // other click asks the host to refresh its UI and hide the progress indicator.
    if (CommonUtils.isSupportPrivacyMode(context) && position == 9) {
      Intent intent = new Intent();
      intent.setAction("com.obdarel.filemanager.action.lite.PRIVATEBROSWER");
      intent.putExtra("isFirstEnter", true);
      startActivity(intent);
    } else if (CommonUtils.hasBelowN() && CommonUtils.isSafeBoxSupported(context) && position == 9) {

      checkSafeBox(activity, storageManager);
    } else if (CommonUtils.hasN() && position == 9 && !PrivacyModeHelper.getInstance(context).isSupportInPrivacyMode()) {
      checkSafeBox(activity, storageManager);
    } else {
      listener.refreshUi();
      listener.setProgressVisible(false);
    }
    // Each click that reaches this point leaves edit mode and clears app.isPrivacyAccepted.
    updateEditMode(false, false);
    app.isPrivacyAccepted = false;
  }

  /**
   * Resets the ready flag and creates the weak-reference handler. The first-in-main flag is read
   * once here. The idle handler is registered on the current thread's queue, and any Throwable
   * from that registration is swallowed so creation still completes.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ready = false;
    pageHandler = new FragmentHandler(this);
    firstInMain = HomeRecommendConfig.getInstance().getIsFirstInMainFragment();
    try {
      MessageQueue mQueue = Looper.myQueue();
      if (mQueue != null) {
        mQueue.addIdleHandler(idleHandler);
      }
    } catch (Throwable t) {

    }
  }



  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * The context, activity and resources are captured only on the first call. Later calls reuse
   * rootView, so the views, pager and adapter are set up once. initViews must run before
   * setupAdapter, which needs recyclerView. refreshLayout runs on every call, reused view or not.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    viewCreateTime = System.currentTimeMillis();
    if (context == null) {
      context = getActivity();
      activity = getActivity();
      resources = context.getResources();
      try {
        if (activity instanceof StorageViewCallback) {
          listener = (StorageViewCallback) activity;
        }
      } catch (Exception e) {
        throw new ClassCastException(activity.toString() + "must implement CategoryFragmentListener");
      }
    }
    if (rootView != null) {
      // reuse the already inflated view, detaching it from its old parent
      ViewGroup parent = (ViewGroup) rootView.getParent();
      // A view that still has a parent cannot be added to a new container; ViewGroup.addView
      // throws IllegalStateException in that case.
      if (parent != null) {
        parent.removeView(rootView);
      }
    } else {
      rootView = inflater.inflate(R.layout.fragment_category, container, false);
      initViews(rootView);
      initViewPager(rootView);
      setupAdapter();
    }
    refreshLayout();
    lastClickTime = -1;
    return rootView;
  }

  /**
   * Request code 273 clears shouldCheckUpgrade, so the next onResume skips the update dialog and
   * the ad-page scroll; onResume then sets it back to true.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 273) {
      Log.e("edward1221", "onActivityResult:22222 requestCode : " + requestCode);
      shouldCheckUpgrade = false;
    }
  }

  /**
   * Pager pages in display order: the speed page first, then at most one ad page.
   * CategoryPagerAdapter reads this list directly, so it must not change without notifying the
   * adapter.
   */
  private List<View> pageViews;
  private View speedPage;
  private View adPageView;

  /**
   * Clears and rebuilds pageViews and inflates a fresh speed page. It looks up the speed page's
   * child views, attaches the page-change listener, appends the optional ad pages and installs a
   * new adapter. The indicator is shown only when more than one page exists.
   */
  private void initViewPager(View rootView) {

    // 将要分页显示的View装入数组中
    if (pageViews == null) {
      pageViews = new ArrayList<View>();
    }
    pageViews.clear();
    // Inflated without a parent; CategoryPagerAdapter adds it to the pager later.
    speedPage = LayoutInflater.from(context).inflate(R.layout.main_fragment_speed_layout, null);
    viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    LinearLayout clearAll = (LinearLayout) rootView.findViewById(R.id.clear_ll_all);
    clearAll.setVisibility(View.GONE);
    indicator = (CircleImageViewIndicator) rootView.findViewById(R.id.indicator);
    dashLayout = speedPage.findViewById(R.id.dash_layout);
    blankView = speedPage.findViewById(R.id.view_blank);
    circleBg = (ImageView) speedPage.findViewById(R.id.iv_circle_bg);
    circleCirque = (ImageView) speedPage.findViewById(R.id.iv_circle_bg_cirque);
    circleCirqueTwo = (ImageView) speedPage.findViewById(R.id.iv_circle_bg_cirque_two);
    boostRocket = (ImageView) speedPage.findViewById(R.id.iv_boost_rocket);
    progressView = (ProgressViewNew) speedPage.findViewById(R.id.proViewnew);
    clickLayout = (RelativeLayout) speedPage.findViewById(R.id.rl_clcik);
    tickerView = (TickerView) speedPage.findViewById(R.id.tick_view);
    cercleView = (CercleView) speedPage.findViewById(R.id.cercle_view);

    tickerView.setCharacterList(tickerChars);
    clickLayout = (RelativeLayout) speedPage.findViewById(R.id.rl_clcik);
    stateLayout = speedPage.findViewById(R.id.state_layout);
    clickLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        clickLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });

    memStateText = (TextView) speedPage.findViewById(R.id.mem_state);
    stateIcon = (ImageView) speedPage.findViewById(R.id.state_icon);
    // Selecting page 1 compares the page view's hash with lastPageHash to tell a new ad view from
    // the same one. Any other page runs refreshPage, and exceptions from it are only printed.
    // currentPage is updated last, so it still holds the previous page while this method runs.
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        if (position == 1) {

          if (pageViews != null && pageViews.size() > 1) {
            View adView = pageViews.get(1);
            // The first branch records the hash; otherwise a matching hash means the same view was
            // selected again. The hash is stored in both cases.
            if (lastPageHash == -1 && adView != null) {
              lastPageHash = adView.hashCode();
              if ("mainPageAd".equals(adView.getTag())) {
              }
            } else {
              if (adView != null) {
                if (adView.hashCode() == lastPageHash) {
                  Logger.log("filemanagertest_adsdk", "不要再滑来滑去了，无聊不。。。");
                } else {
                  if ("mainPageAd".equals(adView.getTag())) {
                  }
                }
                lastPageHash = adView.hashCode();
              }
            }
          }
        } else {
          try {
            refreshPage();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Only a visible indicator is moved, which means the pager has more than one page.
        if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
          indicator.setCurrent(position);
        }

        if (position == 1 && currentPage == 0) {
        }
        if (position == 0 && currentPage == 1) {
        }
        currentPage = position;
      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.e("testte", "position :" + position + " positionOffset :" + positionOffset + " positionOffsetPixels :" + positionOffsetPixels);
      }

      @Override public void onPageScrollStateChanged(int state) {
        Log.e("testte", "state :" + state);
      }
    });
    // The speed page is always first. adLayoutPage comes second when set, and adPageView is added
    // only if fewer than two pages exist and its tag is not "ad". Example: speed page plus
    // adLayoutPage gives size 2, so adPageView is left out.
    if (speedPage != null) {
      pageViews.add(speedPage);
    }
    if (adLayoutPage != null) {
      pageViews.add(adLayoutPage);
    }
    if (adPageView != null
        && !isAdModView(adPageView)) {
      if (pageViews.size() < 2) {
        pageViews.add(adPageView);
      }
    }
    pagerAdapter = null;

    pagerAdapter = new CategoryPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    // With a single page the indicator keeps the visibility it had in the layout.
    if (pageViews.size() > 1) {
      indicator.setVisibility(View.VISIBLE);
      indicator.setTotal(pageViews.size());
      if (currentPage != -1) {
        indicator.setCurrent(currentPage);
      }
    }
  }

  /**
   * A page view tagged "ad" is never added as a pager page.
   */
  private boolean isAdModView(View adPageView) {
    return adPageView != null && "ad".equals(adPageView.getTag());
  }

  /**
   * Looks up the grid, storage and shortcut views and wires their clicks. This must run before
   * bindStorageViews and setupAdapter, which use storageLayout and recyclerView. The host activity
   * must implement View.OnClickListener, or the casts for the analyze views throw
   * ClassCastException.
   */
  private void initViews(View view) {
    storageManager = StorageManager2.getInstance();
    recyclerView = (RecyclerView) view.findViewById(R.id.category_recyclerview);
    storageLayout = view.findViewById(R.id.category_storage_layout);
    storageLandLayout = (LinearLayout) view.findViewById(R.id.category_storage_land_layout);
    newTipIv = (ImageView) view.findViewById(R.id.newtip_iv);
    newTipAntivirus = (ImageView) view.findViewById(R.id.newtip_iv_antivirus);
    backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_background_new);
    arrowView = (ImageView) view.findViewById(R.id.iv_rtl_arrow);
    adContainer = (FrameLayout) view.findViewById(R.id.ll_ad_layout);
    arrowView.setOnClickListener(this);
    topFileAnalyze = view.findViewById(R.id.top_file_analyze);
    analyzeClose = view.findViewById(R.id.main_top_analyze_close);
    topFileAnalyze.setOnClickListener((View.OnClickListener) activity);
    analyzeClose.setOnClickListener((View.OnClickListener) activity);
    junkFilesContainer = (LinearLayout) view.findViewById(R.id.ll_junkfiles_container);
    boostContainer = (LinearLayout) view.findViewById(R.id.ll_boost_container);
    scanContainer = (LinearLayout) view.findViewById(R.id.ll_scan_container);
    junkFilesContainer.setOnClickListener(this);
    boostContainer.setOnClickListener(this);
    scanContainer.setOnClickListener(this);

    // The boost shortcut is shown only while the feature switch filemananger_isshow_boost is open.
    if (FeatureSwitch.isOpen("filemananger_isshow_boost")) {
      boostContainer.setVisibility(View.VISIBLE);
    } else {
      boostContainer.setVisibility(View.GONE);
    }
    initBottomViews(view);
  }

  private TextView phonePercent, sdPercent, otgPercent;
  private TextView sdUsedInfo;
  private LinearLayout junkLinear, phoneBoostLinear, antivirusLinear;

  /**
   * Each of the three bottom rows is handled in onClick, where each only sets the junk-clean
   * clicked flag.
   */
  private void initBottomViews(View view) {
    junkLinear = (LinearLayout) view.findViewById(R.id.junk_linear);
    phoneBoostLinear = (LinearLayout) view.findViewById(R.id.phone_boost_linear);
    antivirusLinear = (LinearLayout) view.findViewById(R.id.antivirus_linear);

    junkLinear.setOnClickListener(this);
    phoneBoostLinear.setOnClickListener(this);
    antivirusLinear.setOnClickListener(this);
  }

  ImageView boostRocket;
  private BottomDefinedProgressbar phoneProgress, sdProgress, externalProgress;
  private TextView phoneUsedInfo, externalUsedInfo;
  private TextView phoneName, sdName, externalName;
  View stateLayout;
  TextView memStateText;

  /**
   * Builds the list with a null drawable, so slot 6 starts as Bluetooth and promoTileMode as 0
   * until onAdDrawableLoaded rebuilds it. The listener is set after the adapter is attached.
   */
  public void setupAdapter() {
    categoryItems = buildCategoryList(null);
    categoryAdapter = MainCategoryAdapter.getInstance(getActivity());
    categoryAdapter.setCategories(categoryItems);
    recyclerView.setAdapter(categoryAdapter);
    categoryAdapter.setListener(this);
  }

  /**
   * Glide is given the application context, so the request follows the application's lifecycle
   * rather than this fragment's. The placeholder and error icon cover loading and failure, and the
   * SOURCE strategy caches the original downloaded data. A ready drawable is passed on to
   * onAdDrawableLoaded.
   */
  public void loadBannerImage() {
    com.bumptech.glide.Glide.with(FileManagerApplication.getInstance())
        .load(FileBrowserActivity.zhikeIconUrl)
        .dontAnimate()
        .placeholder(R.drawable.zhike_default_icon)
        .error(R.drawable.zhike_default_icon)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

          @Override public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
              com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
            onAdDrawableLoaded(resource);
          }
        });
  }

  /**
   * Returns early before the view exists, since building the list needs context and resources. The
   * rebuilt list may switch slot 6 to the ad tile.
   */
  public void onAdDrawableLoaded(Drawable resource) {
    if (context == null || resources == null) {
      return;
    }

    ArrayList<CategoryItem> previous = categoryItems;
    categoryItems = buildCategoryList(resource);
    // the new items keep the counts the old ones had
    for (int i = 0; previous != null && i < previous.size() && i < categoryItems.size(); i++) {
      categoryItems.get(i).setCountText(previous.get(i).getCountText());
    }
    categoryAdapter = MainCategoryAdapter.getInstance(getActivity());
    categoryAdapter.setCategories(categoryItems);
    // Only slot 6 is redrawn, the only entry whose content can differ between builds.
    categoryAdapter.refreshItem(6);
  }

  /**
   * onLoadFinished already queues storage tasks when the fragment is added, so the flag tells the
   * next onResume not to queue them again.
   */
  private void refreshLayout() {
    onLoadFinished();

    needsStorageRefresh = true;
  }

  /**
   * Removes the idle handler from the queue and records that the main fragment has been shown
   * once.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    lastClickTime = -1;
    try {
      MessageQueue mQueue = Looper.myQueue();
      if (mQueue != null) {
        mQueue.removeIdleHandler(idleHandler);
      }
    } catch (Throwable t) {

    }
    HomeRecommendConfig.getInstance().setIsFirstInMainFragment(false);
  }

  /**
   * For each of phone, SD and external storage it shows or hides the container and its cd_ twin,
   * records the path, and adds one TYPE_STORAGE task bound to that volume's views. All tasks go
   * into a single batch TaskInfo queued on app.fileManager, which must exist by then. Results come
   * back through StorageTaskListener into dataHandler.
   */
  private void refreshStorageInfo() {
    if (recyclerView != null) {
      recyclerView.setVisibility(View.VISIBLE);
    }
    List<TaskInfo> taskList = new ArrayList<TaskInfo>();
    if (storageManager == null) {
      storageManager = StorageManager2.getInstance();
    }
    storagePaths = new ArrayList<String>();
    // Phone storage is hidden when CommonUtils reports it as zero; no task is queued for it then.
    if (!CommonUtils.isPhoneStorageZero()) {
      if (phoneStorage != null) {
        storagePaths.add(storageManager.getPhonePath());
        phoneStorage.setVisibility(View.VISIBLE);
      }
      if (cdPhoneStorage != null) {
        cdPhoneStorage.setVisibility(View.VISIBLE);
      }
      if (context != null && app.fileManager != null && storageManager != null
          && phoneUsedInfo != null && phoneProgress != null) {
        taskList.add(CommonUtils.getBaseTaskInfo(app, new StorageTaskListener(), TaskInfo.TYPE_STORAGE,
            0, 1, phoneUsedInfo,
            phoneProgress, storageManager.getPhonePath(), phonePercent));
      }
    } else {
      if (phoneStorage != null) {
        phoneStorage.setVisibility(View.GONE);
      }
      if (cdPhoneStorage != null) {
        cdPhoneStorage.setVisibility(View.GONE);
      }
    }

    if (context != null && storageManager.isSdMounted() && storageManager != null && sdUsedInfo != null
        && sdStorage != null && sdProgress != null) {
      storagePaths.add(storageManager.getSdPath());
      sdStorage.setVisibility(View.VISIBLE);
      if (cdSdStorage != null) {
        cdSdStorage.setVisibility(View.VISIBLE);
      }
      if (app.fileManager != null) {
        taskList.add(CommonUtils.getBaseTaskInfo(app, new StorageTaskListener(), TaskInfo.TYPE_STORAGE,
            0, 1, sdUsedInfo, sdProgress,
            storageManager.getSdPath(), sdPercent));
      }
    } else {
      if (sdStorage != null) {
        sdStorage.setVisibility(View.GONE);
      }
      if (cdSdStorage != null) {
        cdSdStorage.setVisibility(View.GONE);
      }
    }

    // External storage is shown only while it is reported as mounted.
    if (storageManager != null && storageManager.isExternalMounted()) {
      if (externalStorage != null) {
        storagePaths.add(storageManager.getExternalPath());
        externalStorage.setVisibility(View.VISIBLE);
      }
      if (cdExternalStorage != null) {
        cdExternalStorage.setVisibility(View.VISIBLE);
      }
      if (context != null && app.fileManager != null && storageManager != null
          && externalUsedInfo != null && externalProgress != null) {
        taskList.add(CommonUtils.getBaseTaskInfo(app, new StorageTaskListener(), TaskInfo.TYPE_STORAGE,
            0, 1, externalUsedInfo,
            externalProgress, storageManager.getExternalPath(), otgPercent));
      }
    } else {
      if (externalStorage != null) {
        externalStorage.setVisibility(View.GONE);
      }
      if (cdExternalStorage != null) {
        cdExternalStorage.setVisibility(View.GONE);
      }
    }
    // The batch is queued even when no volume added a task, leaving its list empty.
    TaskInfo batchTask = new TaskInfo(app, null, TaskInfo.TYPE_STORAGE);
    batchTask.setTaskInfoList(taskList);
    app.fileManager.addNewTask(batchTask);
    // Lets the host refresh its own landscape storage views after the tasks are queued.
    if (listener != null) {
      listener.refreshStorageInfoUiForLand(landView);
    }
  }

  View dashLayout;
  View blankView;

  /**
   * The three bottom rows only set the junk-clean clicked flag. The arrow toggles the grid between
   * its short and full length. The three containers report an analytics event and launch their
   * screens.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.junk_linear:
        HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
        break;
      case R.id.phone_boost_linear:
        HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
        break;
      case R.id.antivirus_linear:
        HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
        break;
      case R.id.iv_rtl_arrow:
        if (categoryAdapter != null) {
          // updateOrientationState also rewrites app.isPortrait. Example: in portrait with 8 items
          // shown, the grid grows to categoryItems.size(), such as 10, and the arrow points up;
          // any other count collapses it back to 8 with the arrow pointing down. Landscape does
          // the same with 6.
          if (updateOrientationState()) {
            if (categoryAdapter.getDisplayCount() == landscapeShortCount) {
              categoryAdapter.setDisplayCount(categoryItems.size());
              if (context == null) {
                context = this.getActivity();
              }
              if (context != null) {
                arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
              }
            } else {
              categoryAdapter.setDisplayCount(landscapeShortCount);
              if (context == null) {
                context = this.getActivity();
              }
              if (context != null) {
                arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
              }
            }
          } else {
            if (categoryAdapter.getDisplayCount() == portraitShortCount) {
              categoryAdapter.setDisplayCount(categoryItems.size());
              if (context == null) {
                context = this.getActivity();
              }
              if (context != null) {
                arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
              }
            } else {
              categoryAdapter.setDisplayCount(portraitShortCount);
              if (context == null) {
                context = this.getActivity();
              }
              if (context != null) {
                arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
              }
            }
          }
          // Redraws the whole grid for the new display count.
          categoryAdapter.refreshAll();
        }
        break;
      case R.id.ll_junkfiles_container:
        AnalyticsEvents.reportEvent(AnalyticsEvents.junkcleanPv);
        HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
        JunkLauncher.startJunkPage(getActivity(), "5021");
        break;
      case R.id.ll_boost_container:
        AnalyticsEvents.reportEvent(AnalyticsEvents.phoneboostPv);
        HomeRecommendConfig.getInstance().setIsAlreadyClickJunkclean(true);
        OneKeyBoostLauncher.startBoost(getActivity(), "5021");
        break;
      case R.id.ll_scan_container:
        AnalyticsEvents.reportEvent(AnalyticsEvents.analyzeIconPv);
        Intent scanIntent = new Intent(getActivity(), DocumentAnalyzeActivity.class);
        scanIntent.addFlags(4001);
        startActivity(scanIntent);
        break;
    }
  }

  /**
   * Cleared by onActivityResult for request 273 and set back to true at the end of each onResume.
   */
  private boolean shouldCheckUpgrade = true;
  /**
   * Scrolls the pager to the ad layout page if it is present.
   */
  public void scrollToAdPage() {
    if (pageViews == null || pageViews.isEmpty()) {
      return;
    }
    if (viewPager == null) {
      return;
    }
    // The scroll happens only when the fragment is not the first shown or junk-clean was already
    // clicked. i ends at adLayoutPage's index. Example: [speedPage, adLayoutPage] gives i = 1, so
    // the pager moves to page 1.
    if (!firstInMain || HomeRecommendConfig.getInstance().getIsAlreadyClickJunkclean()) {
      boolean hasWebAd = false;
      int i = -1;
      for (View webPage : pageViews) {
        i++;
        if (webPage == null) {
          continue;
        }
        if (webPage == adLayoutPage) {
          hasWebAd = true;
          break;
        }
      }
      if (hasWebAd) {
        viewPager.setCurrentItem(i);
      }
    }
  }

  /**
   * The handler binds to the looper of the calling thread, so each count is applied there whatever
   * thread runs onCountLoaded. Each message carries a category index in what and the count text in
   * obj. Every message ends with a full grid refresh and persists the count map.
   */
  private void loadCategoryCounts(final TextView count) {
    final Handler handler = new Handler() {
      @Override public void handleMessage(Message msg) {
        Log.d(TAG, "loadCountText method ==> enter msg.what-->" + msg.what + "obj is -->" + msg.obj);
        FileCategoryStats.getInstance(context);
        // With more than 10 stored counts, or outside privacy mode, and more than 9 stored counts,
        // only the shared map is updated. Example: outside privacy mode with 10 entries, the map
        // changes and categoryItems does not.
        if (FileCategoryStats.categoryCounts.size() > 10 || !CommonUtils.isInPrivacyMode(context)) {
          FileCategoryStats.getInstance(context);
          if (FileCategoryStats.categoryCounts.size() > 9) {
            FileCategoryStats.categoryCounts.put(msg.what, (String) msg.obj);
            categoryAdapter.refreshAll();
            SharedPreferenceUtils.saveCategoryCountInfo(context, FileCategoryStats.categoryCounts);
            return;
          }
        }
        int index = msg.what;
        // Otherwise the item text and the map are both set; an index beyond the list only skips
        // the item update.
        if (index < categoryItems.size()) {
          categoryItems.get(index).setCountText((String) msg.obj);
          FileCategoryStats.categoryCounts.put(index, (String) msg.obj);
        }
        categoryAdapter.refreshAll();
        SharedPreferenceUtils.saveCategoryCountInfo(context, FileCategoryStats.categoryCounts);
      }
    };
    FileCategoryStats.getInstance(context).loadCounts(new FileCategoryStats.CountCallback() {
      @Override public void onCountLoaded(TaskInfo info) {

        // arg1 and arg2 are both 1 and are not read by the handler.
        Message msg = handler.obtainMessage(info.getCategoryIndex(), 1, 1, info.getSearchContent());
        handler.sendMessage(msg);
      }
    });
  }

  /**
   * Counts are loaded only once the adapter exists, since every count message redraws it.
   */
  private void refreshCounts() {
    if (categoryAdapter != null) {
      loadCategoryCounts(null);
    }
  }

  /**
   * Showing the content requeues the storage tasks, and hiding it reloads the category counts.
   */
  @Override public void showContent() {
    refreshStorageInfo();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onBackPressed() {

  }

  @Override public void hideContent() {
    refreshCounts();
  }

  /**
   * Enables or disables the grid together with the toolbar.
   */
  @Override public void setToolbarVisible(boolean visible) {
    if (recyclerView != null) {
      recyclerView.setEnabled(visible);
    }
  }


  @Override public void onPause() {
    super.onPause();

  }

  private void refreshPage() {
    refreshPageHook();
  }

  private void refreshPageHook() {
  }

  /**
   * Records the home-screen counters and rebuilds the grid when its size no longer matches the
   * privacy state; otherwise it redraws the layout after an orientation change. It then refreshes
   * storage and counts and sets up the host as the home page. Later, on non-first resumes, it may
   * show the update dialog and scroll to the ad page, and it may finally clear the bottom ad
   * container.
   */
  @Override public void onResume() {
    super.onResume();
    CollectDataUtils.recordCountNumFor24(CollectDataUtils.HOME_UV);
    CollectDataUtils.recordCountNumForOne(CollectDataUtils.HOME_PV);
    long startTime = System.currentTimeMillis();
    if (app == null) {
      app = FileManagerApplication.getInstance();
    }
    // A size of 10 means the private tile is present and 9 means it is absent. The list is rebuilt
    // when 10 items meet non-privacy mode, or 9 meet privacy mode, on a platform supporting
    // private mode without safe-box support.
    if ((categoryItems != null && categoryItems.size() == 10 && !CommonUtils.isInPrivacyMode(context)
        && CommonUtils.isSupportPrivateModePlf(context) && !CommonUtils.isSafeBoxSupported(context))
        ||
        (categoryItems != null && categoryItems.size() == 9 && CommonUtils.isInPrivacyMode(context)
            && CommonUtils.isSupportPrivateModePlf(context) && !CommonUtils.isSafeBoxSupported(context))) {
      setupAdapter();
      refreshLayout();
    } else {
      if (isAdded()) {
        // refreshLayout runs only when the orientation differs from the one last stored in
        // app.isPortrait.
        if (!checkOrientationMatch()) {
          refreshLayout();
        }
      }
    }
    // Skips a second storage refresh when refreshLayout already queued one during this cycle.
    if (!needsStorageRefresh) {
      refreshStorageInfo();
    }
    needsStorageRefresh = false;
    refreshCounts();
    // Marks fragment_phone as the default fragment and has the host refresh its title and menu and
    // flag the home page.
    if (activity != null && activity instanceof FileBaseActivity) {
      app.defaultFragment = "fragment_phone";
      ((FileBaseActivity) activity).refreshTitle();
      ((FileBaseActivity) activity).updateMenu(true, false, true);
      ((FileBaseActivity) activity).setHomePage(true);
    }
    resetPageTransform();
    refreshPage();
    if (shouldCheckUpgrade && !firstResume) {
      if (FeatureSwitch.getBoolean("main_update_is_possess", false)) {
        int openNumByServer = FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(),
            "filemanager_upgrade_popup_frequency", 0);
        // A server value of 0 returns from onResume here, so this resume skips the ad scroll, the
        // flag resets below and the ad-container check.
        if (openNumByServer == 0) {
          return;
        }
        // The interval is the server value in days converted to milliseconds; the 24L keeps the
        // product in long. Example: 3 days give 3 * 86,400,000 = 259,200,000 ms, while 25 days in
        // int arithmetic would overflow past 2,147,483,647.
        if (System.currentTimeMillis() - FeatureSwitch.getLong("main_update_dialog_show_time", 0L) > openNumByServer
            * 24L * 60 * 60 * 1000) {
          showUpdateDialog();
          FeatureSwitch.setLong("main_update_dialog_show_time", System.currentTimeMillis());
        }
      }
      scrollToAdPage();
    }
    shouldCheckUpgrade = true;
    firstResume = false;
    if (SharedPreferenceUtils.getBoolean(context, "is_can_load", false)) {
      Log.e("iscanload", "page");
    }
    Logger.log("filemanagertest_adsdk", "onresume 2 :" + (System.currentTimeMillis() - startTime));
    // The second clause repeats the first without app.isTaskRunning, so the container is cleared
    // exactly when the bottom ad is not needed or its cloud switch is 0.
    if ((!HomeAdConfig.neededAD("main_bottom_ad_key_count")
        || FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(), "filemanager_home_hp_1013_ad_open", 0) == 0
        || app.isTaskRunning)
        && (!HomeAdConfig.neededAD("main_bottom_ad_key_count")
        || FeatureSwitch.getCloudInt(FileManagerApplication.getInstance(), "filemanager_home_hp_1013_ad_open", 0) == 0)
        && adContainer != null) {
      adContainer.removeAllViews();
      adContainer.setVisibility(View.GONE);
    }
    Logger.log("filemanagertest_adsdk", "onresume 3 :" + (System.currentTimeMillis() - startTime));
  }

  private UpdateDialog updateDialog;

  /**
   * A new dialog is built only when none is showing, so repeated resumes do not stack dialogs. The
   * window dims what is behind it to 0.7, and this fragment receives the dialog's update
   * callbacks.
   */
  private void showUpdateDialog() {
    if (updateDialog == null || !updateDialog.isShowing()) {
      updateDialog = new UpdateDialog(context);
      updateDialog.setActivity(getActivity());
      final WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
      params.dimAmount = 0.7f;
      updateDialog.getWindow().setAttributes(params);
      updateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      updateDialog.setListener(this);
      updateDialog.show();
      AnalyticsEvents.reportEvent(AnalyticsEvents.upgradePopupPv);
    }
  }

  /**
   * Puts the speed page's dash layout back to full scale and opacity. dashLayout is set in
   * initViewPager, which runs in onCreateView before any onResume.
   */
  private void resetPageTransform() {
    dashLayout.setScaleX(1.0f);
    dashLayout.setScaleY(1.0f);
    dashLayout.setAlpha(1.0f);
  }

  /**
   * Buckets the time since view creation: up to 10 s counts as TIME_1, up to 30 s as TIME_2, up to
   * 60 s as TIME_3 and beyond that as TIME_4. Example: 45,000 ms records HOME_TIME_3. Resetting to
   * -1 records each view only once, and pending page-handler messages are dropped.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (viewCreateTime != -1) {
      long time = System.currentTimeMillis() - viewCreateTime;
      if (time <= 10000) {
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.HOME_TIME_1);
      } else if (time > 10000 && time <= 30000) {
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.HOME_TIME_2);
      } else if (time > 30000 && time <= 60000) {
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.HOME_TIME_3);
      } else if (time > 60000) {
        CollectDataUtils.recordCountNumForOne(CollectDataUtils.HOME_TIME_4);
      }
      viewCreateTime = -1;
    }
    if (pageHandler != null) {
      pageHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * app.isPortrait holds the portrait flag last written by updateOrientationState. This returns true
   * while the current orientation still matches it, and false when the fragment is not added.
   */
  private boolean checkOrientationMatch() {
    if (isAdded()) {
      int orientation = getResources().getConfiguration().orientation;

      if (app.isPortrait) {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
      } else {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
      }
    } else {
      return false;
    }
  }

  @Override public void onLoadStarted() {

  }

  /**
   * Returns the landscape flag from updateOrientationState, including its side effect on
   * app.isPortrait.
   */
  @Override public boolean isLandscape() {
    return updateOrientationState();
  }

  /**
   * Update current orientation state.
   *
   * @return true if is landscape mode.
   */
  private boolean updateOrientationState() {
    // Side effect: app.isPortrait becomes whether the fragment is in portrait. When the fragment is
    // not added, it returns false and leaves app.isPortrait alone.
    boolean isLand = false;
    if (isAdded()) {
      int orientation = getResources().getConfiguration().orientation;
      app.isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
      isLand = !app.isPortrait;
    } else {
      isLand = false;
    }
    return isLand;
  }

  /**
   * Both branches use a 4-column grid and bind the storage views before refreshing them. In
   * multi-window mode the refresh always runs. Otherwise the orientation state is updated first so
   * app.isPortrait is current, and the refresh runs only while the fragment is added.
   */
  @Override public void onLoadFinished() {
    if (recyclerView != null) {
      Activity activity = getActivity();
      if ((activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity
          .isInMultiWindowMode())) {
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        bindStorageViews();
        refreshStorageInfo();
      } else {
        updateOrientationState();
        bindStorageViews();
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        if (isAdded()) {
          refreshStorageInfo();
        }
      }
    }
  }

  /**
   * New data hides the top file-analyze banner.
   */
  @Override public void onDataRefreshed() {
    if (topFileAnalyze != null) {
      topFileAnalyze.setVisibility(View.GONE);
    }
  }


  @TargetApi(Build.VERSION_CODES.N) @Override public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    super.onMultiWindowModeChanged(isInMultiWindowMode);
    // app.isInMultiWindowMode mirrors the multi-window flag.
    app.isInMultiWindowMode = isInMultiWindowMode;
    // Rebuilds the grid layout and the storage panel for the new window mode.
    onLoadFinished();
  }

  View cdPhoneStorage, cdSdStorage, cdExternalStorage;

  /**
   * Always uses the portrait storage layout and hides the landscape one. It must run before
   * refreshStorageInfo, which fills only the views found here. The phone bar gets phone colors,
   * and the SD and external bars share another scheme. Clicks on the three volume rows go to the
   * host activity, which must implement View.OnClickListener.
   */
  private void bindStorageViews() {
    if (storageLandLayout != null) {
      storageLandLayout.setVisibility(View.GONE);
    }
    if (storageLayout != null) {
      storageLayout.setVisibility(View.VISIBLE);
      phoneStorage = storageLayout.findViewById(R.id.phone_storage_container);
      sdStorage = storageLayout.findViewById(R.id.sd_storage_container);
      externalStorage = storageLayout.findViewById(R.id.external_storage_container);
      cdPhoneStorage = storageLayout.findViewById(R.id.cd_phone_storage_container);
      cdSdStorage = storageLayout.findViewById(R.id.cd_sd_storage_container);
      cdExternalStorage = storageLayout.findViewById(R.id.cd_external_storage_container);
      phoneProgress = (BottomDefinedProgressbar) storageLayout.findViewById(R.id.phone_progressBar);
      sdProgress = (BottomDefinedProgressbar) storageLayout.findViewById(R.id.sd_progressBar);
      externalProgress = (BottomDefinedProgressbar) storageLayout.findViewById(R.id.external_progressBar);
      phoneProgress.setPhoneColors();
      sdProgress.setSdotgColors();
      externalProgress.setSdotgColors();
      phonePercent = (TextView) storageLayout.findViewById(R.id.tv_phone_proportion);
      sdPercent = (TextView) storageLayout.findViewById(R.id.tv_sd_proportion);
      otgPercent = (TextView) storageLayout.findViewById(R.id.tv_otg_proportion);
      phoneUsedInfo = (TextView) storageLayout.findViewById(R.id.phone_used_info_tv);
      sdUsedInfo = (TextView) storageLayout.findViewById(R.id.sd_used_info_tv);
      externalUsedInfo = (TextView) storageLayout.findViewById(R.id.external_used_info_tv);
      phoneName = (TextView) storageLayout.findViewById(R.id.phone_name);
      sdName = (TextView) storageLayout.findViewById(R.id.sd_name);
      externalName = (TextView) storageLayout.findViewById(R.id.external_name);

      phoneStorage.setOnClickListener((View.OnClickListener) activity);
      sdStorage.setOnClickListener((View.OnClickListener) activity);
      externalStorage.setOnClickListener((View.OnClickListener) activity);
    }
  }

  /**
   * Reloads the counts each time the fragment becomes visible again, before the superclass is
   * told.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    if (!hidden) {
      refreshCounts();
    }
    super.onHiddenChanged(hidden);
  }

  /**
   * Forwards each progress report to dataHandler; onTaskFinished and sendTaskResult do nothing.
   */
  private class StorageTaskListener implements TaskResultListener {

    @Override public void onProgress(ProgressInfo taskResult) {
      // A new Message has what 0, which is how dataHandler knows to read the ProgressInfo stored
      // under TASKRESULT in the Bundle.
      Message message = new Message();
      Bundle data = new Bundle();
      data.putSerializable("TASKRESULT", taskResult);
      message.setData(data);
      dataHandler.sendMessage(message);
    }

    @Override public void onTaskFinished(TaskInfo taskInfo) {
    }

    @Override public void sendTaskResult() {
    }
  }

  /**
   * Pages are the views themselves, so isViewFromObject compares by identity and instantiateItem
   * returns the page view as its key.
   */
  private class CategoryPagerAdapter extends PagerAdapter {

    @Override public int getCount() {
      return pageViews == null ? 0 : pageViews.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      View view = pageViews.get(position);
      // A page reused across pager rebuilds may still be attached to its old container and must be
      // detached before it is added again.
      if (view.getParent() != null) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      container.addView(view);
      return pageViews.get(position);
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      // Any exception from the removal, such as an index no longer in pageViews, is ignored.
      try {
        container.removeView(pageViews.get(position));
      } catch (Exception e) {
      }
    }
  }

  /**
   * One entry of the category grid.
   */
  public class CategoryItem {

    private Drawable icon;
    private Drawable background;
    private String title;
    private int colorRes;
    public boolean highlighted;
    private boolean special;
    private String countText = "";

    public CategoryItem(Drawable icon, String title, Drawable bg, int color, boolean highlight) {
      this.icon = icon;
      this.title = title;
      this.background = bg;
      this.colorRes = color;
      this.highlighted = highlight;
    }

    public CategoryItem(Drawable icon, String title, Drawable bg, int color, boolean highlight, boolean special) {
      this.icon = icon;
      this.title = title;
      this.background = bg;
      this.colorRes = color;
      this.highlighted = highlight;
      this.special = special;
    }

    public Drawable getIcon() {
      return icon;
    }

    public String getTitle() {
      return title;
    }

    public Drawable getBackground() {
      return background;
    }

    public boolean isSpecial() {
      return special;
    }

    public String getCountText() {
      return countText;
    }

    public void setCountText(String countText) {
      this.countText = countText;
    }
  }

  /**
   * Returning false from queueIdle makes the queue drop this handler after its first idle call.
   */
  static class IdleQueueHandler implements MessageQueue.IdleHandler {

    @Override public boolean queueIdle() {
      return false;
    }
  }

  private boolean hasPendingSafeCheck = false;


  /**
   * Replaced each time their dialog is built; the OK listeners read whatever the current one
   * holds.
   */
  private EditText passwordInput, questionInput;

  /**
   * Sends the typed security-question answer for the current safe path to
   * SafeUtils.questionOkClick.
   */
  class QuestionOkListener implements DialogInterface.OnClickListener {

    @Override public void onClick(DialogInterface dialog, int which) {
      SafeUtils.questionOkClick(activity, currentSafePath, questionInput.getText().toString());
    }
  }

  /**
   * Set as the OK button of the password dialog; it sends the typed password for the current safe
   * path to SafeUtils.forgetOkClick.
   */
  class ForgetOkListener implements DialogInterface.OnClickListener {

    @Override public void onClick(DialogInterface dialog, int which) {
      SafeUtils.forgetOkClick(activity, currentSafePath, passwordInput.getText().toString());
    }
  }

  /**
   * Set by checkSafeBox and read by the dialog listeners and the fingerprint success path.
   */
  String currentSafePath;
  List<SafeInfo> safeItems;

  /**
   * With no safes, an intro dialog is shown whose button opens FileSafeActivity. Otherwise the
   * stored current safe is checked first and then either the fingerprint dialog or the password
   * dialog is shown. The result is always false.
   */
  private boolean checkSafeBox(final Context context, StorageManager2 storageManager) {

    safeItems = SafeUtils.getSafeItem(storageManager, context);
    if (safeItems.size() == 0) {
      AlertDialog firstDialog = new AlertDialog.Builder(context).setTitle(R.string.safe_first_dialog_title)
          .setMessage(R.string.safe_first_dialog_content)
          .setPositiveButton(R.string.got_it, new SafeFirstDialogListener())
          .create();

      // Dialog buttons exist only once the dialog is shown, so they are recolored here.
      firstDialog.setOnShowListener(new DialogInterface.OnShowListener() {

        @Override public void onShow(DialogInterface dialogInterface) {
          firstDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
              .setTextColor(context.getResources().getColor(R.color.filemanager_dialog_cancel));
          firstDialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setTextColor(context.getResources().getColor(R.color.filemanager_recent_phone_selete));
        }
      });

      firstDialog.show();
    } else if (safeItems.size() != 0) {
      // A missing or empty stored root, or a current safe folder that no longer exists, falls back
      // to the first safe. Example: a safe path /a/b/c stores the name "c" and the root "/a/b".
      if (SharedPreferenceUtils.getCurrentSafeRoot(context) == null
          || SharedPreferenceUtils.getCurrentSafeRoot(context).equals("")
          || !new File(SafeUtils.getCurrentSafePath(activity)).exists()) {
        SharedPreferenceUtils.setCurrentSafeName(context, new File(safeItems.get(0).getSafe_path()).getName());
        SharedPreferenceUtils.setCurrentSafeRoot(context, new File(safeItems.get(0).getSafe_path()).getParent());
      }

      currentSafePath = SafeUtils.getCurrentSafePath(this.context);
      fingerprintCompat = FingerprintManagerCompat.from(this.context);
      // Fingerprint is used only when the current safe is linked to it, no attempt is pending and
      // the device supports it. The dialog is shown before authentication starts.
      if (SafeUtils.isRelateFingerPrint(activity, fingerprintCompat)
          && !fingerprintPending
          && CommonUtils.isAssociatedFingerprintSupported(this.context)) {
        showFingerprintDialog();
        startFingerprintAuth();
      } else {
        showPasswordDialog();
      }
    }
    return false;
  }

  /**
   * The positive button switches to the password dialog. Cancel and every dismissal cancel the
   * fingerprint request, so a request never outlives its dialog.
   */
  private void showFingerprintDialog() {

    fingerprintDialog = new AlertDialog.Builder(activity).setTitle(R.string.password_authentication)
        .setView(R.layout.finger_dialog)
        .setPositiveButton(R.string.use_password, new UsePasswordListener())
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            cancelFingerprint();
          }
        })
        .show();

    fingerprintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        cancelFingerprint();
      }
    });
  }

  /**
   * Builds a fresh password dialog each time. Forget dismisses it and asks the safe's security
   * question. Others dismisses it and opens FileSafeActivity with the safe count. A fingerprint
   * request still running for a linked safe is cancelled once the dialog shows.
   */
  public void showPasswordDialog() {
    passwordDialog = null;
    View passwordView =
        ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_password_dialog, null);

    passwordInput = (EditText) passwordView.findViewById(R.id.category_password_dialog_edittext);
    TextView forgetView = (TextView) passwordView.findViewById(R.id.category_password_dialog_forget);
    TextView othersView = (TextView) passwordView.findViewById(R.id.category_password_dialog_others);

    forgetView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (passwordDialog != null && passwordDialog.isShowing()) {
          passwordDialog.dismiss();
        }

        View questionView =
            ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.question_dialog, null);

        TextView questionAsk = (TextView) questionView.findViewById(R.id.question_dialog_title);
        questionInput = (EditText) questionView.findViewById(R.id.question_dialog_edittext);

        questionAsk.setText(SafeBoxManager.getSafeQuestion(activity, currentSafePath));
        questionDialog = new AlertDialog.Builder(activity).setTitle(R.string.set_password_safe_question)
            .setView(questionView)
            .setPositiveButton(R.string.ok, new QuestionOkListener())
            .setNegativeButton(R.string.cancel, null)
            .create();

        questionDialog.setOnShowListener(new DialogInterface.OnShowListener() {

          @Override public void onShow(DialogInterface dialogInterface) {
            questionDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(activity.getResources().getColor(R.color.filemanager_dialog_cancel));
            questionDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(R.color.filemanager_recent_phone_selete));
          }
        });

        questionDialog.show();
      }
    });
    othersView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (passwordDialog != null && passwordDialog.isShowing()) {
          passwordDialog.dismiss();
        }

        Intent intent = new Intent(activity, FileSafeActivity.class);
        intent.putExtra("isFromOther", 1);
        // isExistSafe is true when at least one safe exists, and safecount passes the exact
        // number.
        intent.putExtra("isExistSafe", safeItems.size() > 0);
        intent.putExtra("safecount", safeItems.size());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      }
    });

    passwordDialog = new AlertDialog.Builder(activity).setTitle(R.string.password_authentication)
        .setView(passwordView)
        .setPositiveButton(R.string.ok, new ForgetOkListener())
        .setNegativeButton(R.string.cancel, null)
        .create();
    passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override public void onShow(DialogInterface dialogInterface) {
        passwordDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(activity.getResources().getColor(R.color.filemanager_dialog_cancel));
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(activity.getResources().getColor(R.color.filemanager_recent_phone_selete));
      }
    });
    passwordDialog.show();

    if (SafeUtils.isRelateFingerPrint(activity, fingerprintCompat)) {
      cancelFingerprint();
    }
  }

  /**
   * Each start creates a new CancellationSignal so cancelFingerprint stops exactly this request.
   * Nothing is requested without the USE_FINGERPRINT permission or below Android M. With a null
   * handler the callbacks arrive on the main looper. They act only while the fingerprint dialog is
   * showing. Success posts 1001 when the safe folder still exists and 1005 when it does not, which
   * dataHandler turns into opening the safe or showing the password dialog.
   */
  @TargetApi(Build.VERSION_CODES.M) private void startFingerprintAuth() {
    if (!fingerprintPending) {
      cancelSignal = new CancellationSignal();
      if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
          || !CommonUtils.hasM()) {
      } else {
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintManager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
          @Override public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
              dataHandler.obtainMessage(1003, errMsgId, 0, errString).sendToTarget();
            }
          }

          @Override public void onAuthenticationFailed() {
            if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
              Toast.makeText(context, getResources().getString(R.string.fingerprint_fail), Toast.LENGTH_SHORT).show();
              dataHandler.obtainMessage(1002).sendToTarget();
            }
          }

          @Override public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
              dataHandler.obtainMessage(1004, helpMsgId, 0, helpString).sendToTarget();
            }
          }

          @Override @TargetApi(Build.VERSION_CODES.M)
          public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
              if (new File(SafeUtils.getCurrentSafePath(activity)).exists()) {
                dataHandler.obtainMessage(1001, 0, 0).sendToTarget();
              } else {
                dataHandler.obtainMessage(1005, 0, 0).sendToTarget();
              }
            }
          }
        }, null);
      }
    }
  }

  /**
   * Cancels the request once and drops the signal, so later calls do nothing until
   * startFingerprintAuth creates a new one.
   */
  public void cancelFingerprint() {
    if (cancelSignal != null && !cancelSignal.isCanceled()) {
      cancelSignal.cancel();
    }
    cancelSignal = null;
  }

  /**
   * Dismissing the fingerprint dialog fires its dismiss listener, which cancels the request before
   * the password dialog appears.
   */
  class UsePasswordListener implements DialogInterface.OnClickListener {

    @Override public void onClick(DialogInterface dialog, int which) {
      if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
        fingerprintDialog.dismiss();
      }
      showPasswordDialog();
    }
  }

  /**
   * Records that the safe has been entered for the first time, then opens FileSafeActivity in a
   * new task.
   */
  class SafeFirstDialogListener implements DialogInterface.OnClickListener {

    @Override public void onClick(DialogInterface dialog, int which) {
      SharedPreferenceUtils.setFristEnterSafe(activity, true);
      Intent intent = new Intent(activity, FileSafeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
  }

  /**
   * The weak reference keeps queued messages from holding the fragment alive. Message 1 refreshes
   * the page only while the fragment is resumed, and any Throwable in that step is swallowed.
   */
  static class FragmentHandler extends Handler {
    private WeakReference<CategoryFragment> fragmentRef;

    public FragmentHandler(CategoryFragment fragment) {
      this.fragmentRef = new WeakReference<CategoryFragment>(fragment);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          try {
            final CategoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
              if (fragment.isResumed()) {
                fragment.refreshPage();
              }
            }
          } catch (Throwable t) {
          }
          break;
        default:
          break;
      }
    }
  }
}
