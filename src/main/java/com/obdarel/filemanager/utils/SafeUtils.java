package com.obdarel.filemanager.utils;

import android.content.Context;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.StorageManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The data side of the password safe boxes: each volume may hold a ".File_SafeBox" folder whose
 * sub-folders with a 32-character name and an msb.db are the safes; the current safe is kept in
 * the preferences as root and name.
 */
public class SafeUtils {

	public static final String SAFE_FOLDER = ".File_SafeBox";
	public static final String SAFE_DB = "msb.db";

	/** The safes on the phone, SD card and OTG drive, in that order. */
	public static List<SafeInfo> getSafeItem(StorageManager2 storageManager, Context context) {
		List<SafeInfo> safes = new ArrayList<SafeInfo>();
		addSafes(safes, storageManager.getPhonePath(), context.getString(R.string.phone_storage));
		addSafes(safes, storageManager.getSdPath(), context.getString(R.string.sd_card));
		addSafes(safes, storageManager.getOtgPath(), context.getString(R.string.usbotg_n));
		return safes;
	}

	private static void addSafes(List<SafeInfo> safes, String root, String storageName) {
		if (root == null) {
			return;
		}
		File[] boxes = new File(root, SAFE_FOLDER).listFiles();
		if (boxes == null) {
			return;
		}
		for (File box : boxes) {
			File db = new File(box, SAFE_DB);
			if (box.getName().length() == 32 && db.exists()) {
				safes.add(new SafeInfo(box.getAbsolutePath(), storageName, db.lastModified(), null, storageName));
			}
		}
	}

	/** The folder of the current safe, from the preferences; "" when none is set. */
	public static String getCurrentSafePath(Context context) {
		String root = SharedPreferenceUtils.getCurrentSafeRoot(context);
		String name = SharedPreferenceUtils.getCurrentSafeName(context);
		if (root == null || name == null) {
			return "";
		}
		return root + File.separator + name;
	}

	/** When a safe was made, in the system's date format. */
	public static String getSafeCreateTime(Context context, long createTime) {
		return CommonUtils.getSystemDateFormat(context).format(new Date(createTime));
	}
}
