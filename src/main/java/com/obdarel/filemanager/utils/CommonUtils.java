/*
 * Static helpers shared by the file screens. Most read global state: the static mode fields of
 * FileCategoryStats, SafeBoxManager and SafeFileCounter, fields of the FileManagerApplication
 * passed in, and the API level. Privacy checks all defer to PrivacyModeHelper, and storage paths
 * to StorageManager2. The three getBaseTaskInfo overloads build TaskInfo jobs but differ in who
 * starts them: the storage one returns the task for the caller to queue, while the delete and
 * paste ones pass it to app.fileManager.addNewTask themselves.
 */
package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.taskcallback.TaskResultListener;
import com.obdarel.filemanager.view.BottomDefinedProgressbar;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import java.text.SimpleDateFormat;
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
	/**
	 * Keys in the app's own SharedPreferenceUtils file, removed together with the cloud keys.
	 */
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
			// A missing meta-data bundle, an absent key and a failed package lookup all end in
			// "Default".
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
		// Two files are edited with separate editors, and each apply() commits its own batch, so
		// the two removals are not one atomic step.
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
		// context is not read; the result depends on the API level only, as in the other checks
		// below that take a context.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/** Whether shared files go out as MediaStore content URIs; same rule as isMediaURI. */
	public static boolean isShareMediaURI(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public static boolean hasM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasN() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public static boolean hasBelowN() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
	}

	/** The medium sans-serif face the category tiles use. */
	public static Typeface getRobotoMedium() {
		return Typeface.create("sans-serif-medium", Typeface.NORMAL);
	}

	/** The system's date pattern (Settings DATE_FORMAT), "yyyy-MM-dd" when none is set. */
	public static SimpleDateFormat getSystemDateFormat(Context context) {
		// A null or empty setting falls back to "yyyy-MM-dd". Any other stored pattern goes to
		// SimpleDateFormat as is, which throws IllegalArgumentException if the pattern is
		// malformed.
		String pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? "yyyy-MM-dd" : pattern);
	}

	/** Now, in seconds like MediaStore's date_modified. */
	public static long getCurrentTime() {
		// Integer division truncates; for example, 5999 ms gives 5 s.
		return System.currentTimeMillis() / 1000L;
	}

	/** A day ago, in seconds. */
	public static long getYesterdayTime() {
		// A fixed offset of 86400 s, so it ignores daylight-saving shifts in local time.
		return getCurrentTime() - 24L * 60 * 60;
	}

	/** Seven days ago, in seconds. */
	public static long getSevenDaysTime() {
		// 604800 s. The long literal keeps the product in long arithmetic.
		return getCurrentTime() - 7L * 24 * 60 * 60;
	}

	/** The list shows a category (FileCategoryStats.categoryType 1). */
	public static boolean isCategoryMode() {
		// categoryType is a shared static field. Only 1 and 2 are tested here, so any other value
		// makes both this and isPathMode() false.
		return FileCategoryStats.categoryType == 1;
	}

	/** A private screen shows (privateScreenMode 2 the private browser, 3 the private mode screen). */
	public static boolean isPrivateLocation(FileManagerApplication app) {
		// Any other privateScreenMode, 0 included, counts as the normal screens.
		return app.privateScreenMode == 2 || app.privateScreenMode == 3;
	}

	/** The list shows a folder of the normal (not private) screens. */
	public static boolean isFilePathLocation(FileManagerApplication app) {
		return isPathMode() && !isPrivateLocation(app);
	}

	/** The list shows a folder (FileCategoryStats.categoryType 2). */
	public static boolean isPathMode() {
		return FileCategoryStats.categoryType == 2;
	}

	/** Whether the shown files are a safe's. */
	public static boolean isSafeFileView(FileManagerApplication app) {
		// app is not read; the result comes from the static SafeBoxManager.safeBoxState alone.
		return SafeBoxManager.safeBoxState == 1;
	}

	/** How a listing is read: 2 a category's list, 1 a folder's. */
	public static int getRefreshMode(String path, int category) {
		// path is not read. Any category from 0 up gives 2, and a negative one gives 1; for
		// example, -1 gives 1, a folder listing.
		return category >= 0 ? 2 : 1;
	}

	/** Whether a shared tag names a folder (a path) rather than a page. */
	public static boolean isPathMode(String tag) {
		// Unlike the no-argument overload, this tests the tag text, not categoryType. "/sdcard"
		// counts as a path, while "recent" or null does not.
		return tag != null && tag.startsWith("/");
	}

	public static boolean isListMode(FileManagerApplication app) {
		return !isGridMode(app);
	}

	public static boolean isGridMode(FileManagerApplication app) {
		// The constant sits on the left, so a null viewMode means list mode instead of throwing.
		return "gridMode".equals(app.viewMode);
	}

	/** The browser is not selecting (app.mode 2). */
	public static boolean isNormalStatus(FileManagerApplication app) {
		return app.mode != 2;
	}

	/** Columns of the grid view. */
	public static int getGridColumn(FileManagerApplication app) {
		// Fixed at 4, whatever the screen width or the app state.
		return 4;
	}

	/** Whether MediaStore carries the vendor's private column tct_is_private. */
	public static boolean isTctPrivateColumn(Context context) {
		// The three support checks below all end here, so they always agree with this one.
		return PrivacyModeHelper.getInstance(context).isSupportInPrivacyMode();
	}

	/** The device has the vendor privacy mode. */
	public static boolean isSupportPrivacyMode(Context context) {
		return isTctPrivateColumn(context);
	}

	public static boolean isSupportInPrivacyMode(Context context) {
		return isTctPrivateColumn(context);
	}

	public static boolean isSupportPrivateModePlf(Context context) {
		return isTctPrivateColumn(context);
	}

	/** The privacy mode is on: private files are shown. */
	public static boolean isInPrivacyMode(Context context) {
		return PrivacyModeHelper.getInstance(context).isInPrivacyMode();
	}

	/** The private-mode picker has chosen a type to add to the private files. */
	public static boolean isAddPrivateFileMode(Context context) {
		// context is not read; only the static SafeFileCounter.countMode decides.
		return SafeFileCounter.countMode == 2;
	}

	/** The app's own password safe box works on any device. */
	public static boolean isSafeBoxSupported(Context context) {
		return true;
	}

	public static boolean isAssociatedFingerprintSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
	}

	/** Whether the phone volume reports no size (not readable), so its bar is hidden. */
	public static boolean isPhoneStorageZero() {
		return StorageManager2.getTotalSize(StorageManager2.getInstance().getPhonePath()) == 0;
	}

	/** Whether path lies on the SD card or the OTG drive. */
	public static boolean isExternalStorage(String path, StorageManager2 storageManager) {
		return storageManager.isSdCard(path) || storageManager.isUsbOtg(path);
	}

	/** The root of a volume by kind: "phone", "sdcard" or "usbotg". */
	public static String getStorageRootPath(String kind, StorageManager2 storageManager) {
		// Any kind other than "sdcard" or "usbotg", null included, resolves to the phone root.
		if ("sdcard".equals(kind)) {
			return storageManager.getSdPath();
		}
		if ("usbotg".equals(kind)) {
			return storageManager.getOtgPath();
		}
		return storageManager.getPhonePath();
	}

	/** Drops a file the screen found gone from the cached lists. */
	public static void deleteCache(FileInfo file, int category, FileListCache cache) {
		// category is not read. A null cache or file does nothing; otherwise the entry is removed
		// both as an object and by its path.
		if (cache != null && file != null) {
			cache.removeCacheFile(file);
			cache.removeCache(file.getFileAbsolutePath());
		}
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, so with no focused view the keyboard is
		// left as is.
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * A storage-info job (type 20) for one volume, to be batched: the engine reports the volume's
	 * sizes to listener, which fills the size text, the bar and the percent (adapterMode 1).
	 */
	public static TaskInfo getBaseTaskInfo(FileManagerApplication app, TaskResultListener listener, int taskType,
			int fileFilter, int adapterMode, TextView sizeView, BottomDefinedProgressbar progressBar, String path,
			TextView percentView) {
		TaskInfo task = new TaskInfo(app, listener, taskType);
		// A fileFilter of 0 or less leaves the TaskInfo's own default filter in place.
		if (fileFilter > 0) {
			task.setFileFilter(fileFilter);
		}
		task.setAdapterMode(adapterMode);
		task.setStorageViews(sizeView, progressBar, percentView);
		task.setSrcPath(path);
		// Not queued here, unlike the two overloads below; the caller batches and starts it.
		return task;
	}

	/**
	 * Builds and starts a delete (type 52) of files; the result goes to the screen's
	 * SelectionTracker and a DeleteEvent. fileFilter -1 means the task type.
	 */
	public static TaskInfo getBaseTaskInfo(FileManagerApplication app, int fileFilter, String title, int taskType,
			int categoryIndex, TaskResultListener listener, int adapterMode, List<FileInfo> files, String currentPath,
			String searchContent, String enterSource) {
		TaskInfo task = new TaskInfo(app, listener, taskType);
		task.setFileFilter(fileFilter);
		task.setTitle(title);
		task.setCategoryIndex(categoryIndex);
		task.setAdapterMode(adapterMode);
		task.setFiles(files);
		task.setSrcPath(currentPath);
		task.setSearchContent(searchContent);
		task.setEnterSource(enterSource);
		// Every field is set before this call, so the task handed to addNewTask is complete. The
		// same object is returned.
		app.fileManager.addNewTask(task);
		return task;
	}

	/**
	 * Builds and starts a paste (type 53) of files into destPath: a move, or a copy when isCopy;
	 * the result goes to the screen's SelectionTracker and a ScanEvent.
	 */
	public static TaskInfo getBaseTaskInfo(FileManagerApplication app, int fileFilter, String title, int taskType,
			int categoryIndex, int adapterMode, TaskResultListener listener, String srcPath, String destPath,
			String searchContent, List<FileInfo> files, boolean isCopy, int sortType, String enterSource) {
		TaskInfo task = new TaskInfo(app, listener, taskType);
		task.setFileFilter(fileFilter);
		task.setTitle(title);
		task.setCategoryIndex(categoryIndex);
		task.setAdapterMode(adapterMode);
		task.setSrcPath(srcPath);
		task.setDestPath(destPath);
		task.setSearchContent(searchContent);
		task.setFiles(files);
		// false makes the paste a move.
		task.setCopy(isCopy);
		task.setEnterSource(enterSource);
		app.fileManager.addNewTask(task);
		return task;
	}

	/** Counts a use for analytics: the event key with content_type "count". */
	public static void recordCountNumForFA(Context context, String key, FileManagerApplication app) {
		// context and app are not read; this is the same call
		// CollectDataUtils.recordCountNumForOne makes.
		com.ralrobex.spaceplus.util.analytics.AnalyticsEvents.reportEvent(key);
	}
}
