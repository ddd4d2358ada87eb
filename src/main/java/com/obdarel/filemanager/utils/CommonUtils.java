package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import java.util.List;

/**
 * Common helpers of the file manager.
 */
public class CommonUtils {

	/** Cloud-controlled ad switches and values; resetCloudAdControl drops them. */
	private static final String[] CLOUD_AD_KEYS = {
			"filemanager_adwall_ad_style", "filemanager_junk_ad_open", "filemanager_boost_ad_open",
			"filemanager_antivirus_ad_open", "filemanager_flashlight_ad_open", "filemanager_listpage_ad_open",
			"filemanager_public_cache_ad_open", "filemanager_welcom_ad_open", "filemanager_zhike_ad_open"};
	private static final String[] LOCAL_AD_KEYS = {
			"is_tctfilemanager_advertisement_open", "is_tctfilemanager_adwall_open"};

	/** This app's package name. */
	public static String getPackageName() {
		return SpaceApplication.getContext().getPackageName();
	}

	/** The distribution channel: meta-data FILECHANNELTITLE, "Default" when it is not set. */
	public static String getFilesChannel() {
		Context context = SpaceApplication.getContext();
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("FILECHANNELTITLE") != null) {
				return info.metaData.getString("FILECHANNELTITLE");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "Default";
	}

	/**
	 * Drops the ad switches the cloud config stored, so each one reads its default again until
	 * the next config arrives.
	 */
	public static void resetCloudAdControl() {
		Context context = SpaceApplication.getContext();
		SharedPreferences.Editor cloud = context.getSharedPreferences(FeatureSwitch.PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (String key : CLOUD_AD_KEYS) {
			cloud.remove(key);
		}
		cloud.apply();
		SharedPreferences.Editor local = context.getSharedPreferences(SharedPreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (String key : LOCAL_AD_KEYS) {
			local.remove(key);
		}
		local.apply();
	}

	/**
	 * Whether files are opened through MediaStore content URIs: from Android N on a file:// URI
	 * handed to another app throws, so the viewers get content URIs.
	 */
	public static boolean isMediaURI(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/** Whether shared files go out as MediaStore content URIs; same rule as isMediaURI. */
	public static boolean isShareMediaURI(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/** Columns of the file grid: 3 upright, 5 on a landscape screen. */
	public static int getGridColumn(FileManagerApplication app) {
		return app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
	}

	public static boolean isGridMode(FileManagerApplication app) {
		return "gridMode".equals(app.viewMode);
	}

	/** Whether a category's list (not a folder) is shown. */
	public static boolean isCategoryMode() {
		return FileCategoryStats.currentCategory >= 0;
	}

	/** Whether the shown files are a safe's. */
	public static boolean isSafeFileView(FileManagerApplication app) {
		return SafeBoxManager.safeBoxState == 1;
	}

	/** The app has its own safe box on every device. */
	public static boolean isSafeBoxSupported(Context context) {
		return true;
	}

	/** How a listing is read: 2 a category's list, 1 a folder's. */
	public static int getRefreshMode(String path, int category) {
		return category >= 0 ? 2 : 1;
	}

	/** Drops a file from the lists cached for its category and for its folder. */
	public static void deleteCache(FileInfo info, int category, FileListCache cache) {
		for (String key : new String[]{String.valueOf(category), info.getFileParentPath()}) {
			List<FileInfo> list = key == null ? null : cache.get(key);
			if (list != null) {
				list.remove(info);
			}
		}
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
