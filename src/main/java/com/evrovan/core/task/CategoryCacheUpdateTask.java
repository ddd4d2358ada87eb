/*
 * Builds the cached file list for one category and stores it in application.fileListCache under
 * the category number as a string. Downloads and Bluetooth are built by listing the category
 * folder on internal and then external storage. Favourites are read from the favorite_file table.
 * Images, videos, audio, documents, APK, recent and archives are read from MediaStore using a
 * selection string built per category. A non-empty result is first compared with the cached entry
 * through setSameWithCache and then stored. updatePriority ranks the task from the shared
 * FileCategoryStats.currentCategory and application.sharedTag, which run does not read.
 */
package com.evrovan.core.task;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.evrovan.core.log.CacheLog;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.drm.DrmManager;
import com.obdarel.filemanager.favorite.FavoriteDbHelper;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One task per category, created with priority 1 through super(1) until updatePriority assigns a
 * new value.
 */
public class CategoryCacheUpdateTask extends CacheUpdateTask {
	/**
	 * One of the FileCategoryStats category constants. It selects the branch in run and, as a
	 * string, is the cache key.
	 */
	private int category;
	private Context context;

	public CategoryCacheUpdateTask(Context context, int category, TaskCallback callback) {
		super(1);
		this.context = context;
		this.category = category;
		setCallback(callback);
	}

	@Override
	public String toString() {
		return "CategoryCacheUpdateTask# " + "mCategory: " + category + ", priority: " + getPriority();
	}

	/**
	 * Returns the same string that run uses as its fileListCache key, for example category 3 gives
	 * "3".
	 */
	@Override
	public String getCacheKey() {
		return String.valueOf(category);
	}

	/**
	 * Gives 2 when category mode is on and this is the current category, 1 when nothing is open
	 * (no sharedTag and currentCategory is -1), and 0 otherwise. For example, with category mode
	 * on and currentCategory equal to this category, the first test gives 2 before the others are
	 * checked.
	 */
	@Override
	public void updatePriority() {
		FileManagerApplication application = FileManagerApplication.getInstance();
		if (CommonUtils.isCategoryMode() && category == FileCategoryStats.currentCategory) {
			setPriority(2);
		} else if (application.sharedTag == null && FileCategoryStats.currentCategory == -1) {
			setPriority(1);
		} else {
			setPriority(0);
		}
	}

	@Override
	public void run() {
		// A local copy of the field, which the branch tests and the final cache key use.
		int category = this.category;
		StorageManager2 mStorageManager = StorageManager2.getInstance();
		List<FileInfo> fileList = new ArrayList<FileInfo>();
		FileManagerApplication application = FileManagerApplication.getInstance();
		// These two categories are read from their folders instead of MediaStore. Internal entries
		// are added before external ones. A null storage path skips that storage. A null result
		// from categoryFromFolder (folder missing, not listable, or canceled) adds nothing.
		if (FileCategoryStats.DOWNLOADS == category || FileCategoryStats.BLUETOOTH == category) {
			String inpath = mStorageManager.getInternalPath();
			String exPath = mStorageManager.getExternalPath();
			if (inpath != null) {
				List<FileInfo> inList = categoryFromFolder(FileCategoryStats.getCategoryFolder(inpath, category));
				if (inList != null) fileList.addAll(inList);
			}
			if (exPath != null) {
				List<FileInfo> exList = categoryFromFolder(FileCategoryStats.getCategoryFolder(exPath, category));
				if (exList != null) fileList.addAll(exList);
			}
		} else if (FileCategoryStats.FAVOURITES == category) {
			FavoriteDbHelper favoriteDbHelper = new FavoriteDbHelper(context);
			// When getOpened is true, the method returns before the query and the cache is left as
			// it was.
			if (favoriteDbHelper.getOpened()) {
				CacheLog.warn("CategoryCacheUpdateTask.run()# hasCalledOnOpen. "
						+ "mCategory: " + this.category);
				return;
			}
			SQLiteDatabase db = favoriteDbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from favorite_file", null);
			if (cursor == null) {
				CacheLog.warn("CategoryCacheUpdateTask.run()# query favorite failed. "
						+ "mCategory: " + this.category);
				return;
			}
			// Read once per run, so a preference change during the loop does not affect this pass.
			boolean isShowHidden=SharedPreferenceUtils.isShowHidden(context);
			try {
				while (cursor.moveToNext()) {
					if (isCanceled()) {
						CacheLog.debug("CategoryCacheUpdateTask.run()# canceled 1, "
								+ "mCategory: " + this.category);
						return;
					}
					int columnIndex = cursor.getColumnIndex("_data");
					String path = cursor.getString(columnIndex);
					FileInfo fileInfo = new FileInfo(context, path);
					File file = fileInfo.getFile();
					// Hidden here means File.isHidden. Rows whose file no longer exists are
					// dropped, and hidden files are kept only when the preference says to show
					// them.
					fileInfo.setHideFile(file.isHidden());
					if (file.exists()) {
						if (isShowHidden) {
							fileList.add(fileInfo);
						} else {
							if (!fileInfo.isHideFile()) {
								fileList.add(fileInfo);
							}
						}
					}
				}
			} catch(Exception e) {
				// An exception ends the loop, but rows already added still reach the cache step
				// below.
				e.printStackTrace();
			} finally {
				// This also runs when the cancel check returns early, so the helper is marked
				// closed and the database and cursor are released on every exit from the loop.
				favoriteDbHelper.markClosed();
				db.close();
				cursor.close();
			}
		} else {
			boolean isPrivateMode = CommonUtils.isInPrivacyMode(application);
			// Read once, as the app may go to the background during the scan.
			boolean isPaused = application.isPaused;
			Uri uri = null;
			String[] projection = null;
			// The extra columns must match the flags used in the row loop: is_drm is read only
			// when isPaused is true and tct_is_private only when isPrivateMode is true. If a flag
			// and the projection disagreed, the column lookup there would not find the column.
			if (isPaused && isPrivateMode) {
				projection = new String[] { "_data",
										"title",
										"mime_type",
										"_size",
										"date_modified",
										"is_drm",
										"tct_is_private" };
			} else if (isPaused) {
				projection = new String[] { "_data",
										"title",
										"mime_type",
										"_size",
										"date_modified",
										"is_drm"};
			} else if (isPrivateMode){
				projection = new String[] { "_data",
										"title",
										"mime_type",
										"_size",
										"date_modified",
										"tct_is_private"};
			} else {
				projection = new String[] { "_data",
										"title",
										"mime_type",
										"_size",
										"date_modified" };
			}
			// The Files table serves documents, APK, recent and archives. The three media
			// categories switch to their own tables and set categoryIsMedia, which picks the query
			// branch later.
			uri = MediaStore.Files.getContentUri("external");
			boolean categoryIsMedia = false;
			if (category == FileCategoryStats.IMAGES) {
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				categoryIsMedia = true;
			} else if (FileCategoryStats.VIDEOS == category) {
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				categoryIsMedia = true;
			} else if (FileCategoryStats.AUDIO == category) {
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				categoryIsMedia = true;
			}
			StringBuilder strBuf = new StringBuilder();
			// Every category starts from this clause. Later parts are joined to it with " and ".
			strBuf.append("_data" + " not like ").append(
					DatabaseUtils.sqlEscapeString("null"));
			// Rows with tct_is_private = '1' are left out when the column exists and either
			// privacy mode is off or private files are being added. When privacy mode is on and
			// files are being added, only paths under the phone storage are kept as well.
			if (CommonUtils.isTctPrivateColumn(this.context) && (!CommonUtils.isInPrivacyMode(this.context) || CommonUtils.isAddPrivateFileMode(application))){
				strBuf.append(" and ").append("tct_is_private" + " != ")
					.append(DatabaseUtils.sqlEscapeString("1"));
				if (CommonUtils.isInPrivacyMode(this.context) && CommonUtils.isAddPrivateFileMode(application)) {
					strBuf.append(" and ").append("_data" + " like ").append(
							DatabaseUtils.sqlEscapeString(mStorageManager.getPhonePath() + "/%"));
				}
			}

			Cursor cur = null;
			// The same clause is added for all three media tables.
			if (FileCategoryStats.IMAGES == category
					|| FileCategoryStats.VIDEOS == category
					|| FileCategoryStats.AUDIO == category) {
				// media rows that also exist as folders in the files table are left out
				strBuf.append(" and (_data not in (select _data from files where format==12289))");

			} else if (FileCategoryStats.DOCUMENTS == category) {
				// Documents exclude format 12289 rows and match by file extension. In privacy mode
				// with countMode 2, any text/% MIME type also matches. For example, a .txt file
				// with mime text/plain is listed only in that mode.
				strBuf.append(" and ").append(
						"format" + "!=").append(
						DatabaseUtils.sqlEscapeString("12289"));
				if(CommonUtils.isInPrivacyMode(this.context)
						&& SafeFileCounter.countMode == 2) {
					strBuf.append(" and (").append(
							"mime_type" + " like ").append(
							DatabaseUtils.sqlEscapeString("text/%"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.doc"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.xls"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.ppt"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.docx"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.xlsx"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.xlsm"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.pptx"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.pdf"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.vcf"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.vcs"));
					strBuf.append(")");

				} else {
					// Outside that mode only the extension list is used. The parentheses keep the
					// OR terms from escaping the earlier AND clauses.
					strBuf.append(" and (").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.doc"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.xls"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.ppt"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.docx"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.xlsx"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.xlsm"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.pptx"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.pdf"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.vcf"));
					strBuf.append(" or ").append(
							"_data" + " like ").append(
							DatabaseUtils.sqlEscapeString("%.vcs"));
					strBuf.append(")");
				}

			} else if (FileCategoryStats.APK == category) {
				// APK files match either the package-archive MIME type or a .apk suffix.
				strBuf.append(" and ")
						.append(
								"format" + "!=").append(
								DatabaseUtils.sqlEscapeString("12289"));
				strBuf.append(" and (").append(
						"mime_type" + " like ").append(
						DatabaseUtils.sqlEscapeString("application/vnd.android.package-archive"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.apk"));
				strBuf.append(")");

			} else if(FileCategoryStats.RECENT == category) {
				// Recent files exclude format 12289 rows and rows in a .thumbnails bucket. They
				// must match a text/% MIME type or one of the listed extensions, and their
				// date_modified must be strictly between getYesterdayTime and getCurrentTime.
				strBuf.append(" and ")
				.append("format" + "!=").append(
					DatabaseUtils.sqlEscapeString("12289"));
				strBuf.append(" and ").append("bucket_display_name" + " not like ").append(DatabaseUtils.sqlEscapeString(".thumbnails"));
				strBuf.append(" and (").append(
						"mime_type" + " like ").append(
						DatabaseUtils.sqlEscapeString("text/%"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.doc"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.xls"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.ppt"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.docx"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.xlsx"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.xlsm"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.pptx"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.pdf"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.jpg"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.jpeg"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.png"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.bmp"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.mp3"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.wav"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.mp4"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.avi"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.mov"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.zip"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.rar"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.apk"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.vcf"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.vcs"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.m4a"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.3gp"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.dcf"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.3gpp"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.gif"));
				// Closes the OR group, then appends both time bounds as unquoted numbers.
				strBuf.append(") and ").append("date_modified")
						.append(" > ")
						.append(CommonUtils.getYesterdayTime());
				strBuf.append(" and ").append("date_modified")
						.append(" < ").append(CommonUtils.getCurrentTime());
			} else if (FileCategoryStats.ARCHIVES == category) {
				// Unlike the other Files-table categories, archives add no format 12289 exclusion.
				// They match the application/zip MIME type or a .rar, .zip, .tar or .7z suffix.
				strBuf.append(" and (").append(
						"mime_type" + " like ").append(
						DatabaseUtils.sqlEscapeString("application/zip"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.rar"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.zip"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.tar"));
				strBuf.append(" or ").append(
						"_data" + " like ").append(
						DatabaseUtils.sqlEscapeString("%.7z"));
				strBuf.append(")");
			}


			// Values are escaped inline with sqlEscapeString, so the query passes no selectionArgs
			// and uses the provider's default sort order.
			String sqlString = strBuf.toString();
			// Both branches run the same query. Any other category value leaves cur null, and a
			// query exception also sets it to null; either way the warning below returns without
			// touching the cache.
			if (categoryIsMedia) {
				try {
					cur = this.context.getContentResolver().query(uri,
							projection, sqlString, null, null);
				} catch (Exception e) {
					Log.e("CacheUpdater", "cursor query failed place one");
					cur = null;
				}
			} else if (FileCategoryStats.DOCUMENTS == category
					|| FileCategoryStats.APK == category
					|| FileCategoryStats.ARCHIVES == category
					|| FileCategoryStats.RECENT == category) {
				try {
					cur = this.context.getContentResolver().query(uri,
							projection, sqlString, null, null);
				} catch (Exception e) {
					Log.e("CacheUpdater", "cursor query failed place two");
					cur = null;
				}
			}

			if (cur == null) {
				CacheLog.warn("CategoryCacheUpdateTask.run()# query category failed. "
						+ "mCategory: " + this.category);
				return;
			}

			try {
				while (cur.moveToNext()) {
					if (isCanceled()) {
						CacheLog.debug("CategoryCacheUpdateTask.run()# canceled 2. "
								+ "mCategory: " + this.category);
						return;
					}
					int columnIndex = cur.getColumnIndex("_data");
					String path = cur.getString(columnIndex);

					columnIndex = cur.getColumnIndex("title");
					String title = cur.getString(columnIndex);

					columnIndex = cur.getColumnIndex("mime_type");
					String mime = cur.getString(columnIndex);

					columnIndex = cur.getColumnIndex("_size");
					long size = cur.getLong(columnIndex);

					columnIndex = cur.getColumnIndex("date_modified");
					long date = cur.getLong(columnIndex);

					// parent
					String parent = path.substring(0, path.lastIndexOf("/"));

					File file = new File(path);

					FileInfo fileInfo;
					fileInfo = new FileInfo(context,
							false, parent, path, file, title);
					// date_modified is stored in seconds
					fileInfo.updateSizeAndLastModifiedTime(size,
							date * 1000L);
					fileInfo.setFileMime(mime);
					fileInfo.setHideFile(file.isHidden());

					// Uses the local snapshot rather than application.isPaused, so the column read
					// here is the one that was requested in the projection.
					if (isPaused) {
						columnIndex = cur.getColumnIndex("is_drm");
						int isDrm = cur.getInt(columnIndex);
						if(isDrm == 1) fileInfo.setDrm(true);
					}
					if (isPrivateMode) {
						columnIndex = cur.getColumnIndex("tct_is_private");
						int isPrivate = cur.getInt(columnIndex);
						if (isPrivate == 1) fileInfo.setPrivateFile(true);
					}
					fileList.add(fileInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also runs on the cancel return, so the cursor is closed on every exit from the
				// loop.
				cur.close();
			}
		}

		// Only a non-empty list is stored, so an empty result leaves any earlier entry in place.
		// isSameWithCache runs before put, so it compares against the previous entry.
		String cacheKey = String.valueOf(category);
		if (fileList.size() > 0) {
			setSameWithCache(application.fileListCache.isSameWithCache(cacheKey, fileList));
			application.fileListCache.put(cacheKey, fileList);
		} else {
			CacheLog.info("CategoryCacheUpdateTask.run()# empty list. "
					+ "ignore save cache. mCategory: " + this.category);
		}
	}

	/**
	 * Lists the direct children of one folder and returns FileInfo entries for files only. It
	 * returns null if the folder is missing, cannot be listed, or the task is canceled partway. It
	 * returns an empty list when the folder holds only subfolders or nothing.
	 */
	private List<FileInfo> categoryFromFolder(String folderPath) {
		List<FileInfo> lsResults = new ArrayList<FileInfo>();
		File[] files = null;
		FileManagerApplication application = FileManagerApplication.getInstance();

		File folder = new File(folderPath);
		String folderAbsolutePath = folder.getAbsolutePath();
		// The hidden Environment.maybeTranslateEmulatedPathToInternal is closed to apps (and an
		// identity since Android 9), so the folder itself is listed, again when that is empty.
		File internalFolder = folder;
		String internalFolderAbsolutePath = internalFolder.getAbsolutePath();
		if (folder.exists()) {
			// The same File is listed twice when the first listing is null or empty, as the
			// existing comment explains.
			files = internalFolder.listFiles();
			if (files == null || files.length == 0) {
				files = folder.listFiles();
			}
		}

		if (files != null) {
			for (File f : files) {
				if (isCanceled()) {
					CacheLog.debug("CategoryCacheUpdateTask.categoryFromFolder()# canceled. "
							+ "mCategory: " + this.category);
					return null;
				}
				String fileName = f.getName();


				boolean isDrm = false;
				// An entry is marked DRM when its folder is a DRM folder or its own name is
				// recognized as a DRM file.
				if (DrmManager.getInstance(application).isDrmFolder(folderAbsolutePath) || DrmManager.isDrmFile(fileName)) {
					isDrm = true;
				}

				// Unlike the favourites path, hidden here means only that the name starts with a
				// dot.
				boolean isHidden = fileName.startsWith(".");
				// The replace swaps the internal folder prefix for the folder path. Here both are
				// the same, so the path is unchanged. The MIME type is computed for directories
				// too, but only files are added.
				String mime = FileUtils.getCategoryMIME(application, null, f.getAbsolutePath().replace(internalFolderAbsolutePath, folderAbsolutePath), f.isDirectory(), isDrm);
				if (!f.isDirectory()) {
					lsResults.add(FileUtils.createFileInfo(context, f,
							internalFolderAbsolutePath, folderAbsolutePath, mime, isHidden, isDrm));
				}
			}
			return lsResults;
		}
		return null;
	}
}
