/*
 * Holds one safe box's folder, volume name, creation time in milliseconds, name and info line;
 * only the name can change after construction. SafeUtils.addSafes fills it from its folder scan,
 * using the database file's modification time as the creation time and the volume name as the info
 * line.
 */
package com.obdarel.filemanager.utils;

/**
 * One password safe box: its folder (<volume>/.File_SafeBox/<32-char name>), the volume it lies
 * on (its shown name), when it was made (ms), its name (null: the device model is shown) and a
 * line of info.
 */
public class SafeInfo {

	private String safe_path;
	private String storage_name;
	private long safe_ct;
	private String safe_name;
	private String safe_info;

	public SafeInfo(String safePath, String storageName, long safeCt, String safeName, String safeInfo) {
		this.safe_path = safePath;
		this.storage_name = storageName;
		this.safe_ct = safeCt;
		this.safe_name = safeName;
		this.safe_info = safeInfo;
	}

	public String getSafe_path() {
		return safe_path;
	}

	public String getStorage_name() {
		return storage_name;
	}

	public long getSafe_ct() {
		return safe_ct;
	}

	public String getSafe_name() {
		return safe_name;
	}

	public void setSafe_name(String safe_name) {
		this.safe_name = safe_name;
	}

	public String getSafe_info() {
		return safe_info;
	}
}
