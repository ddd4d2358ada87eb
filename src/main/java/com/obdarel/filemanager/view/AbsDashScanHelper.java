/*
 * Abstract class that only holds a package-private enum with two constants, auto and anim.
 */
package com.obdarel.filemanager.view;

public abstract class AbsDashScanHelper {
	enum ANIM_TYPE{
		auto, anim
	}
}
