/*
 * Lists the apps held in FileManagerApplication.appDetails with icon, name, last-used time and,
 * for launchable ones, an installed size, and lets the user open or uninstall them. Sizes are
 * collected into packageSizes: from Android O by synchronous StorageStatsManager queries, below it
 * by the reflected getPackageSizeInfo, whose observer counts answers and rebuilds the list on the
 * UI thread when the last one arrives. The list is always rebuilt from appDetails and packageSizes
 * together. A PackageEvent drops entries whose package is no longer launchable and starts a fresh
 * round of size queries. initLayout resolves the reflected method before any query is queued.
 */
package com.obdarel.filemanager.activity;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.appmgr.util.AppIconUtils;
import com.ralrobex.spaceplus.base.utils.AppUtils;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.PackageEvent;
import com.ralrobex.spaceplus.eventbus.EventSubscriber;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.IdleAppsAdapter;
import com.obdarel.filemanager.bean.IdleAppsItem;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.utils.AppDetailBean;
import com.obdarel.filemanager.utils.FileUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class IdleAppActivity extends FileBaseActivity implements View.OnClickListener, EventSubscriber<PackageEvent>, IdleAppsAdapter.IdleAppListener {
	private Toolbar toolbar = null;

	/**
	 * Set by resolveSizeMethod and used only below O; stays null if the lookup failed, in which
	 * case invoke throws and the exception is printed.
	 */
	private Method sizeInfoMethod = null;

	/**
	 * Package name to formatted size; buildIdleAppsList reads it, so a package with no answer yet
	 * gets a null size.
	 */
	private HashMap<String, String> packageSizes = new HashMap();
	List<AppDetailBean> appDetails = new ArrayList<>();
	/**
	 * Below O, pendingSizeQueries counts queries sent and completedSizeQueries counts answers;
	 * three queued queries refresh the list when the third answer brings completed to 3.
	 */
	private int pendingSizeQueries = 0;
	private int completedSizeQueries = 0;

	private ImageView idleAppBack;
	private TextView pathText;
	RecyclerView appRecycler;
	IdleAppsAdapter idleAppAdapter;
	private ArrayList<IdleAppsItem> idleApps;

	/**
	 * Receives one answer per getPackageSizeInfo call; since the refresh goes through
	 * runOnUiThread, the list is rebuilt only on the UI thread.
	 */
	private class PackageStatsObserver extends IPackageStatsObserver.Stub {
		public PackageStatsObserver() {
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			String packageName = pStats.packageName;
			// Below O code, data and cache sizes arrive as separate fields, so all three are
			// added.
			long rawSize = pStats.cacheSize + pStats.dataSize + pStats.codeSize;
			String size = FileUtils.sizeToStringPointTwo(IdleAppActivity.this,
					rawSize);
			packageSizes.put(packageName, size);
			Logger.log("zdvdscasdvdfv56",
					"onGetStatsCompleted pkg = " + packageName + " ; size = "
							+ size);
			completedSizeQueries++;
			// Refresh the list once every pending size query has answered
			if (completedSizeQueries >= pendingSizeQueries) {
				// Both counters go back to zero so the next round counts from scratch.
				completedSizeQueries = 0;
				pendingSizeQueries = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshIdleList();
					}
				});
			}
			Logger.log("onGetStatsCompleted", "packageName = " + packageName
					+ " ; size = " + size);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getInstance().register(PackageEvent.class, this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().unregister(PackageEvent.class, this);
		super.onDestroy();
	}

	public void setupActionBar() {
		toolbar = (Toolbar) findViewById(R.id.idle_app_toolbar);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = inflator.inflate(
				R.layout.idle_app_actionbar, null);
		if (customView != null) {
			toolbar.addView(customView);
			setSupportActionBar(toolbar);

			Drawable backIcon = getResources().getDrawable(R.drawable.ic_back);
			getSupportActionBar().setHomeAsUpIndicator(backIcon);
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		normalBar = (RelativeLayout) customView
				.findViewById(R.id.normal_bar);
		idleAppBack = (ImageView) customView
				.findViewById(R.id.idle_app_back);
		idleAppBack.setOnClickListener(this);
		pathText = (TextView) customView.findViewById(R.id.idle_app_path_text);
		pathText.setText(getString(R.string.main_idle_apps));
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.idle_app_main);
		snackbarLayout = (LinearLayout) findViewById(R.id.snackbarlayout);
		snackbarText = (TextView) findViewById(R.id.snackbarlayout_text);
		contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarChildParams = (AppBarLayout.LayoutParams) appBarLayout
				.getChildAt(0).getLayoutParams();
		setupActionBar();
		// Must run before loadIdleAppSizes, which uses the method found here on older releases.
		resolveSizeMethod(getPackageManager());
		// Copies the application-wide list, so later clear calls on appDetails leave that source
		// untouched.
		appDetails.addAll(FileManagerApplication.getInstance().appDetails);
		initRecyclerView();
		loadIdleAppSizes();
	}

	private void initRecyclerView() {
		appRecycler = (RecyclerView) findViewById(R.id.rv_idle_app);
		idleAppAdapter = IdleAppsAdapter.getInstance(this);
		// Built before any size query, so launchable rows start without a size.
		idleApps = buildIdleAppsList();
		idleAppAdapter.setApps(idleApps);
		appRecycler.setLayoutManager(new LinearLayoutManager(this));
		appRecycler.setAdapter(idleAppAdapter);
		idleAppAdapter.setListener(this);
	}

	private void loadIdleAppSizes() {
		queueSizeQueries();
		// From O the sizes come back at once (queryStorageStats), so the rows show them now.
		refreshIdleList();
	}

	private void refreshIdleList() {
		// idleApps is the list handed to the adapter; it is refilled in place rather than
		// replaced.
		idleApps.clear();
		idleApps.addAll(buildIdleAppsList());
		idleAppAdapter = IdleAppsAdapter.getInstance(this);
		idleAppAdapter.setApps(idleApps);
		idleAppAdapter.notifyDataSetChanged();
	}

	private void queueSizeQueries() {
		for (AppDetailBean app : appDetails) {
			// Only packages with a launch intent are queried, the same test buildIdleAppsList uses
			// to decide which rows show a size.
			if (getPackageManager().getLaunchIntentForPackage(
					app.getAppPackage()) != null) {
				queryPackageSize(this, app.getAppPackage());
			}
		}
	}

	private ArrayList<IdleAppsItem> buildIdleAppsList() {
		ArrayList<IdleAppsItem> apps = new ArrayList<IdleAppsItem>();
		IdleAppsItem app;
		for (AppDetailBean appTmp : appDetails) {
			try {
				// Launchable apps get flag true and their cached size; the others get false and an
				// empty size string. An exception skips only that app.
				if (getPackageManager().getLaunchIntentForPackage(
						appTmp.getAppPackage()) != null) {
					app = new IdleAppsItem(AppIconUtils.getIcon(this,
							appTmp.getAppPackage()),
							appTmp.getAppPackage(), appTmp.getAppName(),
							true, appTmp.getLastTimeUsed(),
							packageSizes.get(appTmp.getAppPackage()));
					String pkg = appTmp.getAppPackage();
					String size = packageSizes.get(appTmp.getAppPackage());
					Logger.log("zdvdscasdvdfv56", "getListData pkg = " + pkg
							+ " ; size = " + size);
				} else {
					app = new IdleAppsItem(AppIconUtils.getIcon(this,
							appTmp.getAppPackage()),
							appTmp.getAppPackage(), appTmp.getAppName(),
							false, appTmp.getLastTimeUsed(), "");
				}
				apps.add(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idle_app_back:
			finish();
			break;
		default:
			break;
		}
		// The base class also receives every click after the back case.
		super.onClick(v);
	}

	private void uninstallApp(String pkg) {
		try {
			packageSizes.remove(pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cached size is dropped before the system uninstall screen opens; the list entry only
		// once the app is gone (onEvent), as the user may cancel there.
		Uri packageURI = Uri.parse("package:" + pkg);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	private void queryPackageSize(Context context, final String pkg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				queryStorageStats(pkg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				pendingSizeQueries++;
				sizeInfoMethod.invoke(getPackageManager(), pkg,
						new PackageStatsObserver());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	public void onInstallClick(int postion) {
		// Opens the package at the tapped position through AppUtils.openApp.
		AppUtils.openApp(this, idleAppAdapter.getApp(postion)
				.getAppPackage());
	}

	@Override
	public void onUninstallClick(int postion) {
		uninstallApp(idleAppAdapter.getApp(
				postion).getAppPackage());
	}

	@Override
	public void onEvent(PackageEvent event) {
		// This is the application object's own list, so pruned entries are removed there as well,
		// not only in this screen's copy.
		List<AppDetailBean> apps = FileManagerApplication.getInstance().appDetails;
		// Walks backwards so removing by index does not shift entries not yet checked. Every
		// entry whose package can no longer be launched (uninstalled) is removed.
		for (int i = apps.size() - 1; i >= 0; i--) {
			if (getPackageManager().getLaunchIntentForPackage(apps.get(i).getAppPackage()) == null) {
				apps.remove(i);
			}
		}
		appDetails.clear();
		appDetails.addAll(apps);
		refreshIdleList();
		// Sizes for the pruned list are queried again after the rebuild, so the list is built more
		// than once here.
		loadIdleAppSizes();
	}

	/**
	 * Looks up getPackageSizeInfo(String, IPackageStatsObserver) on the PackageManager's runtime
	 * class; a failure is printed and leaves sizeInfoMethod null.
	 */
	private void resolveSizeMethod(PackageManager pm) {
		try {
			Class[] arg = new Class[2];
			arg[0] = String.class;
			arg[1] = IPackageStatsObserver.class;
			sizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo",
					arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries each storage volume in turn for the app's uid and stores the formatted size; every
	 * successful volume overwrites the entry, so the last one queried wins.
	 */
	private void queryStorageStats(String pkgName) {
		StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
		StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		List<StorageVolume> storageVolumes = storageManager
				.getStorageVolumes();
		for (StorageVolume volume : storageVolumes) {
			String uuidStr = volume.getUuid();
			// A volume without a UUID string is queried as StorageManager.UUID_DEFAULT.
			UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID
					.fromString(uuidStr);
			int uid = getUidForPackage(pkgName);
			// A failing volume is logged and skipped; the remaining volumes are still queried.
			try {
				StorageStats stats = storageStatsManager.queryStatsForUid(
						uuid, uid);
				long appBytes = stats.getAppBytes();
				long cacheBytes = stats.getCacheBytes();
				long dataBytes = stats.getDataBytes();
				long allSizes = appBytes + dataBytes; // the cache is part of the data bytes
				String size = FileUtils.sizeToStringPointTwo(
						IdleAppActivity.this, allSizes);
				packageSizes.put(pkgName, size);
				Logger.log("checkUsageStats", "appBytes = " + appBytes
						+ " ; cacheBytes = " + cacheBytes + " ; dataBytes = "
						+ dataBytes);
				Logger.log("checkUsageStats", "allSizes = " + allSizes);
			} catch (Exception e) {
				Logger.log("checkUsageStats", "Exception = " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns -1 when the package is not found; the caller passes that value on to
	 * queryStatsForUid.
	 */
	private int getUidForPackage(String pkgName) {
		int uid = -1;
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkgName,
					PackageManager.GET_META_DATA);
			uid = ai.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}
}
