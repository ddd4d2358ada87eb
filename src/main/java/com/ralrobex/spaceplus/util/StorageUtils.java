/*
 * Reads the block counts of the data partition with StatFs and multiplies them by the block size
 * to get bytes.
 */
package com.ralrobex.spaceplus.util;

import android.os.Environment;
import android.os.StatFs;

import com.ralrobex.spaceplus.main.bean.StorageInfo;

/**
 * Storage figures of the phone's internal storage (the data partition).
 */
public class StorageUtils {

	public static StorageInfo getStorageInfo() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		StorageInfo info = new StorageInfo();
		info.total = stat.getBlockCountLong() * stat.getBlockSizeLong();
		// Used is total minus the blocks available to apps, so blocks reserved for the system
		// count as used.
		info.used = info.total - stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		return info;
	}
}
