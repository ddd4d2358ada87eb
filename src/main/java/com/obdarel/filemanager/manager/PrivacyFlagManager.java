/*
 * Wraps PrivacyModeHelper to set, clear and test the private flag of file paths, always under one
 * fixed package string; the helper is fetched once and kept.
 */
package com.obdarel.filemanager.manager;

import android.content.Context;

import com.obdarel.filemanager.utils.PrivacyModeHelper;

import java.util.ArrayList;

/**
 * 管理文件是否被标记为隐藏的
 * 
 */
public class PrivacyFlagManager {
	/**上下文*/
	private Context mContext;

	/** Set by getPrivacyHelper, which markPrivate and unmarkPrivate call. */
	private PrivacyModeHelper mPrivacyHelper;

	public PrivacyFlagManager(Context context) {
		mContext = context;
	}

	/**
	 * Fetches the helper lazily from the constructor's context; later calls reuse it.
	 */
	public PrivacyModeHelper getPrivacyHelper() {
		if (mPrivacyHelper == null) {
			mPrivacyHelper = PrivacyModeHelper.getInstance(mContext);
		}

		return mPrivacyHelper;
	}

	/**
	 * 标记私密文件标志
	 * 
	 */
	public void markPrivate(ArrayList<String> list) {
		// A null or empty list is ignored, so the helper is never called with nothing to flag.
		if (list != null && list.size() > 0) {
			if (getPrivacyHelper() != null) {
				mPrivacyHelper.setFilePrivateFlag("com.lite.filemanager", list, true);
			}
		}
	}

	public void unmarkPrivate(ArrayList<String> list) {
		if (list != null && list.size() > 0) {
			if (getPrivacyHelper() == null) {
				return;
			}
			if (mPrivacyHelper != null) {
				mPrivacyHelper.setFilePrivateFlag("com.lite.filemanager", list, false);
			}
		}
	}

	/**
	 * 是否为私密文件
	 * 
	 */
	public static boolean isPrivateFile(PrivacyModeHelper privacyHelper, String path) {
		// A missing helper or path counts as not private.
		if (privacyHelper == null || path == null)
			return false;
		return privacyHelper.isPrivateFile("com.lite.filemanager", path);
	}
}
