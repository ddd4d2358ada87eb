/*
 * Picks a type icon from the file's category and builds real thumbnails on a two-thread pool.
 * loadThumbnail runs makeThumbnail, stores any non-null result in an LRU cache keyed by absolute
 * path and hands it to the callback; getCachedThumbnail reads that cache without loading anything.
 * Images are decoded down-sampled, videos use ThumbnailUtils and apks load their icon from the
 * archive; every other file gives null.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.FileInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Icons and thumbnails of the file rows. getIconResource gives the type icon at once;
 * loadThumbnail makes a small picture of an image, a video or an apk's icon on a worker thread
 * and keeps it by path, so getCachedThumbnail has it next time. The callback runs on the worker
 * and gets null when the file has no picture.
 */
public class ThumbnailManager {

	public static int DEFAULT_MODE = 0;
	public static int DEFAULT_ICON_TYPE = 0;
	/** The icon mode the file lists use. */
	public static int iconMode = DEFAULT_MODE;
	private static final int THUMB_SIZE = 160;

	private static ThumbnailManager instance;

	/**
	 * With the default size measure each entry counts as one, so at most 200 thumbnails are kept
	 * and the least recently used goes first.
	 */
	private final LruCache<String, Drawable> cache = new LruCache<String, Drawable>(200);
	/**
	 * Two loads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static synchronized ThumbnailManager getInstance() {
		if (instance == null) {
			instance = new ThumbnailManager();
		}
		return instance;
	}

	public interface ThumbnailCallback {
		void onThumbnailLoaded(Drawable thumbnail);
	}

	/** The type icon of a row: folder, image, video, audio, archive, apk, document or file. */
	public int getIconResource(FileInfo file, int mode) {
		if (file.isDirectory()) {
			return R.drawable.ic_type_folder;
		}
		// Directories are handled first. Any category not listed, including an unknown one, gets
		// the plain file icon.
		switch (FileDataManager.categoryOf(file.getFileAbsolutePath(), file.getMime())) {
			case FileCategoryStats.IMAGES:
				return R.drawable.ic_type_image;
			case FileCategoryStats.VIDEOS:
				return R.drawable.ic_type_video;
			case FileCategoryStats.AUDIO:
				return R.drawable.ic_type_audio;
			case FileCategoryStats.ARCHIVES:
				return R.drawable.ic_type_archive;
			case FileCategoryStats.APK:
				return R.drawable.ic_type_installer;
			case FileCategoryStats.DOCUMENTS:
				return R.drawable.ic_type_doc;
			default:
				return R.drawable.ic_type_file;
		}
	}

	public int getIconResId(FileInfo file, int mode) {
		return getIconResource(file, mode);
	}

	public int getIconResId(FileInfo file, int mode, boolean large) {
		return getIconResource(file, mode);
	}

	public Drawable getCachedThumbnail(String path) {
		// A null path returns null rather than reaching the cache, whose get throws on a null key.
		return path == null ? null : cache.get(path);
	}

	public Drawable getCachedDrawable(String path) {
		return getCachedThumbnail(path);
	}

	public void clearCache() {
		cache.evictAll();
	}

	public void loadThumbnail(final Context context, final FileInfo file, final ThumbnailCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable thumbnail = null;
				try {
					thumbnail = makeThumbnail(context, file);
				} catch (Exception e) {
					thumbnail = null;
				}
				if (thumbnail != null) {
					cache.put(file.getFileAbsolutePath(), thumbnail);
				}
				// Runs on the pool thread, with null as well; a caller that touches views must
				// switch to the main thread.
				callback.onThumbnailLoaded(thumbnail);
			}
		});
	}

	private Drawable makeThumbnail(Context context, FileInfo file) {
		String path = file.getFileAbsolutePath();
		if (path == null || file.isDirectory()) {
			return null;
		}
		int category = FileDataManager.categoryOf(path, file.getMime());
		if (category == FileCategoryStats.IMAGES) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample while both halved sides stay at least 160. Example: 4000x3000
			// goes to 2, 4, 8 and 16, and stops there because 4000/32 = 125, so the decode is
			// about 250x187. A failed size read leaves the sample at 1.
			while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			// New options, so inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		}
		if (category == FileCategoryStats.VIDEOS) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		}
		if (category == FileCategoryStats.APK) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info == null || info.applicationInfo == null) {
				return null;
			}
			ApplicationInfo app = info.applicationInfo;
			// Both source fields point at the archive so that loadIcon reads the icon from it
			// rather than from an installed package.
			app.sourceDir = path;
			app.publicSourceDir = path;
			return app.loadIcon(pm);
		}
		return null;
	}
}
