/*
 * Sets up the whole app when its process starts and then serves as a store of global state. Fields
 * such as view mode, sort type, storage paths, file lists and task state are public and mutable,
 * so any component holding the instance can read or change them. onCreate runs a fixed order of
 * steps. It registers the module delegates, runs the base setup and publishes the instance. It
 * then sets up logging, analytics and privacy, and does the bookkeeping for a changed version
 * code. It builds the cache, managers and task singletons, copies preference-driven flags, and
 * finishes by starting services, creating the request queue and registering broadcast receivers.
 * Several checks compare the installed version code with values stored under FeatureSwitch keys,
 * so that one-off work runs only once per version.
 */
package com.obdarel.filemanager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralrobex.notify.service.NotificationMonitorService;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.config.NotifyConfig;
import com.ralrobex.spaceplus.base.utils.analytics.Analytics;
import com.ralrobex.spaceplus.base.view.ViewInterfaceImpl;
import com.ralrobex.spaceplus.boost.BoostConfig;
import com.ralrobex.spaceplus.boost.engine.scan.BoostScanTask;
import com.ralrobex.spaceplus.boost.process.ProcessHelper;
import com.ralrobex.spaceplus.cinterface.core.InterfaceManager;
import com.ralrobex.spaceplus.config.AnalyticsConfig;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.junk.engine.task.AdvFolderScanTask;
import com.ralrobex.spaceplus.junk.engine.task.AllThumbnailScanTask;
import com.ralrobex.spaceplus.junk.engine.task.ApkScanTask;
import com.ralrobex.spaceplus.junk.engine.task.RubbishFileScanTask;
import com.ralrobex.spaceplus.junk.engine.task.SdCardCacheScanTask;
import com.ralrobex.spaceplus.junk.engine.task.SysCacheScanTask;
import com.ralrobex.spaceplus.junk.engine.task.SysFixedFileScanTask;
import com.ralrobex.spaceplus.junk.engine.task.ThumbnailScanTask;
import com.ralrobex.spaceplus.junk.sysclean.SysCleanHelper;
import com.ralrobex.spaceplus.junk.sysclean.SysCleanManager;
import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarActivity;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyPrefs;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.SystemDialogHandler;
import com.ralrobex.spaceplus.util.SystemKeyReporter;
import com.crashlytics.android.Crashlytics;
import com.obdarel.filemanager.debug.DebugConfig;
import com.obdarel.filemanager.debug.Logger;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.manager.TaskManager;
import com.obdarel.filemanager.receiver.UninstallReceiver;
import com.obdarel.filemanager.singleton.RunningTaskMap;
import com.obdarel.filemanager.singleton.SelectionTracker;
import com.obdarel.filemanager.singleton.SingletonManager;
import com.obdarel.filemanager.singleton.WaittingTaskList;
import com.obdarel.filemanager.strategy.InstallReceiver;
import com.obdarel.filemanager.strategy.PowerConnectionBroadcastReceiver;
import com.obdarel.filemanager.strategy.StrategyBroadcastReceiver;
import com.obdarel.filemanager.utils.AppDetailBean;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileListCache;
import com.obdarel.filemanager.utils.LogUtils;
import com.obdarel.filemanager.utils.PackageUtils;
import com.obdarel.filemanager.utils.PermissionUtil;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.ralsadex.faext.FAStats;
import com.ralsadex.faext.PrivacyPolicySDK;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.settings.LauncherSetting;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ComponentCallbacks2 so that onTrimMemory receives the memory-pressure levels matched
 * below.
 */
public class FileManagerApplication extends SpaceApplication implements ComponentCallbacks2 {
    /**
     * Assigned to the framework-created object in onCreate; until then the two static accessors
     * build a new object with new, which has no base context attached.
     */
    private static FileManagerApplication instance;
    public FileDataManager fileManager;
    public String sharedTag;
    public int privateScreenMode = 1;
    public int sortType = 1;
    public int viewType = 1;
    public int pageIndex = 1;
    public String viewMode = "listMode";
    public String pictureGroupMode = "pictures_day";
    public RunningTaskMap runningTaskMap;
    public WaittingTaskList waitingTaskList;

    public FileListCache fileListCache;
    public SingletonManager singletonManager;

    public NotificationManager notificationManager;
    public boolean isPortrait;
    public String selectedPath;

    public AlertDialog dialog;
    public int mode = 1;
    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public List<FileInfo> fileInfoList;
    public SelectionTracker selectionTracker;

    /**
     * Set when the object is constructed and set again in onCreate, so after startup it holds the
     * time onCreate ran.
     */
    public long startupTime = System.currentTimeMillis();
    public boolean showHidden = false;
    public boolean isInMultiWindowMode = false;
    public boolean isPaused = false;
    public boolean isMediaUri = false;
    public boolean isShareMediaUri = false;
    public String storageItem = "phoneItem";
    public String primaryPath = null;
    public String secondaryPath = null;
    public String tertiaryPath = null;
    public String tempPath = null;
    public List<String> pathList = null;
    public long lastTimestamp;
    public TaskManager taskManager;
    public long lastTime;
    public long lastTaskId = -1;
    public int requestCode = 10003;
    public boolean isPrivacyAccepted = false;
    public boolean isUpdating = false;
    public int fragmentIndex = 1;
    public boolean isTaskRunning = false;
    public String defaultFragment = "fragment_default";

    public List<FileInfo> fileItems = new ArrayList<>();
    public List<FileInfo> searchResults = new ArrayList<>();
    public List<FileInfo> recentFiles = new ArrayList<>();
    public List<AppDetailBean> appDetails = new ArrayList<>();
    public List<FileInfo> largeFiles = new ArrayList<>();
    public List<FileInfo> redundantFiles = new ArrayList<>();
    public List<FileInfo> duplicateFiles = new ArrayList<>();
    public boolean isScanResultShowing = false;
    public int scanResultMode = 1;
    public boolean isSelectAll = false;
    public HashMap<Integer, Long> categorySizes = new HashMap<>();

    public int promoTileMode = 0;
    public boolean pushEnabled = false;
    /**
     * Created near the end of onCreate; getRequestQueue returns null if it is called before that
     * point.
     */
    private RequestQueue requestQueue;
    private BroadcastReceiver closeDialogReceiver;
    /**
     * Caches the result of SysCleanManager.getProcessName; an empty string means it has not been
     * looked up yet.
     */
    private String processName = "";

    /**
     * Returns the instance published by onCreate; a call made before that stores and returns a
     * separately constructed object instead.
     */
    public static FileManagerApplication getInstance() {
        if (instance == null) {
            instance = new FileManagerApplication();
        }
        return instance;
    }

    /**
     * Uses the same lazy fallback as getInstance, returning the object typed as a Context.
     */
    public static Context getAppContext() {
        if (instance == null) {
            instance = new FileManagerApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // Delegates and the view implementation are registered before the base class onCreate
        // runs; moving this after super.onCreate would change what is registered while the base
        // setup executes.
        registerDelegates();
        super.onCreate();
        // The instance is published only after the base onCreate, so from here on getInstance and
        // getAppContext return this object.
        instance = this;
        DebugConfig.init(FileManagerApplication.instance);
        // Debug builds log from Log.VERBOSE and release builds from Log.INFO, the levels NLog
        // uses below, so both loggers share one threshold.
        if (DebugConfig.isDebug()) {
            Logger.setDebug(true, Log.VERBOSE);
        } else {
            Logger.setDebug(false, Log.INFO);
        }

        if (DebugConfig.isDebug()) {
            // more logs in debug build
            NLog.setDebug(true, Log.VERBOSE);
        } else {
            // less logs in release build
            NLog.setDebug(false, Log.INFO);
        }

        // Push, analytics and privacy setup failures are printed and swallowed so startup
        // continues; pushEnabled becomes true only when analytics is enabled.
        try {
            if (AnalyticsConfig.isEnabled()) {
                pushEnabled = true;
                TclPusher.init(this);
                FAStats.setAnalyticsCollectionEnabled(true);
            }

            PrivacyPolicySDK.getInstance().init(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored code defaults to -1, so a first install counts as a change. For example,
        // stored 40 and installed 41 marks the upgrade, resets the report session start and stores
        // 41, and the next launch with 41 skips the block.
        int newVersionCode = PackageUtils.getVersionCode(this, getPackageName());
        int oldVersionCode = FeatureSwitch.getInt("filemanager_version_code", -1);
        if (oldVersionCode != newVersionCode) {
            if ("Default".equals(CommonUtils.getFilesChannel())) {
                CommonUtils.resetCloudAdControl();
            }
            com.ralrobex.spaceplus.base.utils.DataReport.ReportSettings.setUpgraded(true);
            com.ralrobex.spaceplus.base.utils.DataReport.ReportSession.getInstance().setStartTime(System.currentTimeMillis());

            FeatureSwitch.putInt("filemanager_version_code", newVersionCode);
        }

        //判断是否需要检测升级
        if (FeatureSwitch.readInt("main_update_versioncode", -1) - newVersionCode > 0) {
            FeatureSwitch.putBoolean("main_update_is_possess", true);
        } else {
            FeatureSwitch.putBoolean("main_update_is_possess", false);
        }

        //初始化文件缓存
        fileListCache = new FileListCache(instance);
        //动态权限
        activityLifecycleCallbacks = PermissionUtil.getActivityLifecycleCallbacks(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        if (activityLifecycleCallbacks != null) {
            registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        //当前TAG
        SharedPreferenceUtils.changePrefCurrTag(this, "category");
        SharedPreferenceUtils.changePrefsStatus(this, 1);
        showHidden = SharedPreferenceUtils.isShowHidden(this);
        fileManager = new FileDataManager(instance);
        taskManager = new TaskManager(instance);
        //初始化正在运行的任务
        runningTaskMap = RunningTaskMap.getInstance();
        waitingTaskList = WaittingTaskList.getInstance();
        // Overwrites the construction-time value with the moment onCreate reaches this step.
        startupTime = System.currentTimeMillis();
        singletonManager = SingletonManager.getInstance();

        isMediaUri = CommonUtils.isMediaURI(getApplicationContext());
        isShareMediaUri = CommonUtils.isShareMediaURI(getApplicationContext());

        // Both ad preferences default to true when they have never been written.
        boolean isAdFunctionOpen = SharedPreferenceUtils.getBoolean(this, "is_tctfilemanager_advertisement_open", true);
        boolean isADWall_Open = SharedPreferenceUtils.getBoolean(this, "is_tctfilemanager_adwall_open", true);
        LogUtils.e("FileManagerApplication", "isAdFunctionOpen is " + isAdFunctionOpen + "isADWall_Open = " + isADWall_Open);

        // The result is discarded; the call only makes sure the shared LocalBroadcastManager
        // exists, bound to the application context.
        LocalBroadcastManager.getInstance(getApplicationContext());
        InterfaceManager.init(getApplicationContext());
        // Any Throwable is swallowed so startup goes on. If one registration fails, the
        // registrations after it in this list are skipped.
        try {
            Analytics.registerTaskName(RubbishFileScanTask.class, Analytics.AnalyticsTaskName.RubbishFileScanTask);
            Analytics.registerTaskName(AdvFolderScanTask.class, Analytics.AnalyticsTaskName.AdvFolderScanTask);
            Analytics.registerTaskName(ThumbnailScanTask.class, Analytics.AnalyticsTaskName.ThumbnailScanTask);
            Analytics.registerTaskName(ApkScanTask.class, Analytics.AnalyticsTaskName.ApkScanTask);
            Analytics.registerTaskName(SysFixedFileScanTask.class, Analytics.AnalyticsTaskName.SysFixedFileScanTask);
            Analytics.registerTaskName(SdCardCacheScanTask.class, Analytics.AnalyticsTaskName.SdCardCacheScanTask);
            Analytics.registerTaskName(SysCacheScanTask.class, Analytics.AnalyticsTaskName.SysCacheScanTask);
            Analytics.registerTaskName(BoostScanTask.class, Analytics.AnalyticsTaskName.BoostScanTask);
            Analytics.registerTaskName(AllThumbnailScanTask.class, Analytics.AnalyticsTaskName.AllThumbnailScanTask);
        } catch (Throwable throwable) {

        }

        // Runs only when at least one ad flag is on. Styles 0 to 6 are copied unchanged, for
        // example 4 stays 4, and any other value such as 9 is stored as 0. When both flags are
        // off, the stored value is left as it was.
        if (isADWall_Open || isAdFunctionOpen) {
            int adWall_InnerIndex = FeatureSwitch.getPrefInt(this, "filemanager_adwall_ad_style", 0);
            if (adWall_InnerIndex == 1) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 1);
            } else if (adWall_InnerIndex == 2) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 2);
            } else if (adWall_InnerIndex == 0) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 0);
            } else if (adWall_InnerIndex == 3) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 3);
            } else if (adWall_InnerIndex == 4) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 4);
            } else if (adWall_InnerIndex == 5) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 5);
            } else if (adWall_InnerIndex == 6) {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 6);
            } else {
                FeatureSwitch.putPrefInt(this, "filemanager_ad_wall_onr_or_two", 0);
            }
        }
        // A failure to start crash reporting is ignored so that it cannot stop the app from
        // starting.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {

        }
        checkCrashLogDir();
        configureNetworkProperties();
        initNetworkAndReceivers(this);
        SecularService.launchService(-1);
        // Below API 26 the boost flag is forced to true, which makes the process check below skip
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FeatureSwitch.saveBoolean("filemananger_isshow_boost", true);
        }
        Log.e("FileManagerApplication", System.currentTimeMillis() + " ----start");
        // The process query runs only while the flag is false. More than one running process saves
        // true, and because true is saved the check is skipped on every later start. The two log
        // lines bracket the query with timestamps.
        if (!FeatureSwitch.getBoolean("filemananger_isshow_boost")) {
            List<ActivityManager.RunningAppProcessInfo> list = ProcessHelper.getInstance().getRunningProcesses(this);
            Log.e("FileManagerApplication", System.currentTimeMillis() + " ----end");
            if (list != null && list.size() > 1) {
                FeatureSwitch.saveBoolean("filemananger_isshow_boost", true);
            } else {
                FeatureSwitch.saveBoolean("filemananger_isshow_boost", false);
            }
        }
        // After this line getRequestQueue no longer returns null.
        requestQueue = Volley.newRequestQueue(this);

        if (QuickNotifyBarActivity.isQuickNotifyOpen()) {
            QuickNotifyManager.getInstance().start(this);
        }
        disableNotificationMonitor();
        // getAppContext already returns this object here because the instance was assigned earlier
        // in onCreate.
        initSysCleanProcess(FileManagerApplication.getAppContext());
        LauncherSetting.init(this);
        com.a.a.a_2.a();
        registerAllReceivers();
        // Runs only when the forced-toolbar preference is 1 and the notify version stamp differs
        // from the installed code. Storing the code at the end limits this to once per version;
        // for example, stamp 40 with installed 41 enables the toolbar once and stores 41.
        if (FeatureSwitch.getPrefInt(SpaceApplication.getContext(), "filemanager_force_enable_toolbar_open", 0) == 1
                && // 快捷工具栏开启
                FeatureSwitch.getInt("filemanager_version_code_notify", -1) != newVersionCode) {
            NotifyConfig.getInstance().setNotificationEnabled(true);
            NotifyConfig.getInstance().setToolbarEnabled(true);
            //状态栏样式，快捷工具栏开启
            QuickNotifyPrefs.getInstance().setEnableState(1);
            QuickNotifyManager.getInstance().enable(this);
            FeatureSwitch.putInt("filemanager_version_code_notify", newVersionCode);
        }
    }

    /**
     * Returns null until onCreate has created the queue.
     */
    public com.android.volley.RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Releases the lifecycle callbacks registered in onCreate and destroys both task singletons;
     * Android calls onTerminate only in emulated processes, not on real devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (activityLifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        RunningTaskMap.destroy();
        WaittingTaskList.destroy();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public SelectionTracker getSelectionTracker() {
        return selectionTracker;
    }

    public void setSelectionTracker(SelectionTracker selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    /**
     * Only on API 18 is the notification monitor service component disabled. The setting persists
     * across restarts, and DONT_KILL_APP keeps the process alive while the component state
     * changes.
     */
    public void disableNotificationMonitor() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //disable notify box service
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(this, NotificationMonitorService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Called with -1 by the home-key branch of the system-dialog receiver.
     */
    public void setStartupFlag(int flag) {
        startupFlag = flag;
    }

    private int startupFlag = 0;

    /**
     * Maps six module keys to their implementations and installs the view implementation in
     * InterfaceManager; this runs first in onCreate, ahead of the base setup.
     */
    private void registerDelegates() {
        ModuleDelegate.register("com.ralrobex.spaceplus.module.app", new AppModule());
        ModuleDelegate.register("com.ralrobex.spaceplus.module.boost", new boost.module.BoostModule());
        ModuleDelegate.register("com.ralrobex.spaceplus.module.boostengine", new boost.module.BoostEngineModule());
        ModuleDelegate.register("com.ralrobex.spaceplus.module.quicknotifybar", new quicknotify.module.QuickNotifyBarModule());
        ModuleDelegate.register("com.ralrobex.spaceplus.module.junk", new junk.module.JunkModule()); //垃圾sdk代理类

        ModuleDelegate.register("com.ralrobex.spaceplus.module.notifybox", new notifybox.module.NotifyBoxModule());

        //接口化
        InterfaceManager.setViewImpl(new ViewInterfaceImpl());
    }

    /**
     * Acts only on API 23. The helper is installed only in the process named after the package
     * with ":access" appended, for example "pkg:access" for package "pkg"; in every other process
     * nothing is installed.
     */
    private void initSysCleanProcess(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (TextUtils.isEmpty(processName)) {
                processName = SysCleanManager.getProcessName(context);
            }
            if (TextUtils.equals(processName, context.getPackageName() + ":access")) {
                SysCleanManager.getInstance().setHelper(SysCleanHelper.getInstance());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Reads the current process name from /proc/self/cmdline, falling back to the application info.
     */
    @Override
    public String getCurrentProcessName() {
        File f = new File("/proc/self/cmdline");
        if (!f.exists() || f.isDirectory()) {
            return getApplicationInfo().processName;
        }
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                return processName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return getApplicationInfo().processName;
    }

    /**
     * Loading AsyncTask here runs its static initialisation on the thread executing onCreate.
     * Above API 13, keep-alive is turned off and IPv4 is preferred for java.net connections in the
     * whole process.
     */
    private void configureNetworkProperties() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                System.setProperty("http.keepAlive", "false");
                System.setProperty("java.net.preferIPv4Stack", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化网络判断及广播注册
     */
    private void initNetworkAndReceivers(Context context) {
        // The network sensor is registered first, then the system-dialog and screen receivers, and
        // the first boost run time is recorded last.
        NetworkHelper.sharedHelper().registerNetworkSensor(context);
        registerSystemDialogReceiver();
        registerScreenReceiver();
        initBoostTime();
    }

    private void checkCrashLogDir() {
        try {
            String state = Environment.getExternalStorageState();
            if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
                File cac = getExternalFilesDir(null);
                if (cac != null) {
                    String crashDirPath = cac + File.separator + "crash";
                }
            }
        } catch (Exception | NoSuchMethodError e) {
        }
    }

    /**
     * Records the first run time only while the stored value is 0, so later starts keep the
     * earliest time.
     */
    private void initBoostTime() {
        long curRunProcessTime = System.currentTimeMillis();
        if (BoostConfig.getInstance().getFirstRunTime() == 0) {
            BoostConfig.getInstance().setFirstRunTime(curRunProcessTime);
        }
    }

    private Handler mainHandler = null;

    /**
     * Created lazily on the main looper; synchronized so that concurrent first calls cannot create
     * two handlers.
     */
    @Override
    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            Looper mainLooper = getMainLooper();
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                break;
            case TRIM_MEMORY_MODERATE:
                break;

            case TRIM_MEMORY_BACKGROUND:
                break;
        }
    }

    /**
     * Each receiver is registered on this Application context with a new instance, so it stays
     * registered for the life of the process.
     */
    private void  registerAllReceivers() {
        registerPowerReceiver();
        registerStrategyReceiver();
        registerUninstallReceiver();
        registerInstallReceiver();
    }

    private void registerPowerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Power connect and disconnect broadcasts go to PowerConnectionBroadcastReceiver.
        filter.addAction(Intent.ACTION_POWER_CONNECTED);//连接上电源线
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);//断开电源线
        PowerConnectionBroadcastReceiver powerReceiver = new PowerConnectionBroadcastReceiver();
        registerReceiver(powerReceiver, filter);
    }

    /**
     * Wi-Fi state, Wi-Fi network and connectivity changes all go to one StrategyBroadcastReceiver,
     * which must tell them apart by action.
     */
    private void registerStrategyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi状态
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络变化
        StrategyBroadcastReceiver strategyReceiver = new StrategyBroadcastReceiver();
        registerReceiver(strategyReceiver, filter);
    }

    /**
     * Package broadcasts carry a package: URI, so the filter needs the "package" data scheme;
     * without it the filter would match none of them.
     */
    private void registerUninstallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");

        UninstallReceiver uninstallReceiver = new UninstallReceiver();
        registerReceiver(uninstallReceiver, filter);
    }

    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        // The install referrer action is registered at runtime on the application context.
        filter.addAction("com.android.vending.INSTALL_REFERRER");
        InstallReceiver installReceiver = new InstallReceiver();
        registerReceiver(installReceiver, filter);
    }

    /**
     * 监听报确亮灭屏动作
     */
    private void registerScreenReceiver() {
        // Screen on/off broadcasts can only be received by receivers registered at runtime, which
        // is why this receiver is registered in code here.
        BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        getApplicationContext().registerReceiver(mScreenReceiver, filter);

    }

    /**
     * A home-key close marks the startup flag as -1, ends the report session and reports the key.
     * A recent-apps close only notifies the dialog handler and reports that key. Any other reason
     * is ignored, and a Throwable is caught and logged only in debug builds.
     */
    private void registerSystemDialogReceiver() {
        closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                        String reason = intent.getStringExtra("reason");
                        if (SystemKeyReporter.REASON_HOME_KEY.equals(reason)) {
                            setStartupFlag(-1);
                            com.ralrobex.spaceplus.base.utils.DataReport.ReportSession.getInstance().setEnded(true);
                            com.ralrobex.spaceplus.base.utils.DataReport.ReportSession.active = false;
                            SystemDialogHandler.getInstance().onSystemDialogClosed();
                            SystemKeyReporter.getInstance().report(SystemKeyReporter.REASON_HOME_KEY);
                        }
                        else if (SystemKeyReporter.REASON_RECENT_APPS.equals(reason)) {

                            SystemDialogHandler.getInstance().onSystemDialogClosed();
                            SystemKeyReporter.getInstance().report(SystemKeyReporter.REASON_RECENT_APPS);
                        }
                    }
                } catch (Throwable e) {
                    if (DebugConfig.isDebug()) {
                        Logger.logThrowable(e);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getApplicationContext().registerReceiver(closeDialogReceiver, filter);
    }
}
