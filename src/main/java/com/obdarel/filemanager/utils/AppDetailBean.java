/*
 * An immutable holder for one idle-app row: package, display name and a preformatted last-used
 * text, all set once in the constructor. lastTimeUsed is already text, so any formatting happens
 * before construction.
 */
package com.obdarel.filemanager.utils;

/**
 * One app row of the idle-apps list: package, label and how long ago it was last used.
 */
public class AppDetailBean {

	private final String appPackage;
	private final String appName;
	private final String lastTimeUsed;

	public AppDetailBean(String appPackage, String appName, String lastTimeUsed) {
		this.appPackage = appPackage;
		this.appName = appName;
		this.lastTimeUsed = lastTimeUsed;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public String getAppName() {
		return appName;
	}

	public String getLastTimeUsed() {
		return lastTimeUsed;
	}
}
