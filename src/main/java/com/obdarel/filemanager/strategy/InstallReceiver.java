/*
 * When the broadcast carries a non-empty "referrer" extra, it is saved under "install_referrer" in
 * the private "filemanager_sp" preferences. A null intent or a missing or empty extra leaves any
 * stored value untouched.
 */
package com.obdarel.filemanager.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Keeps the install referrer that the store broadcasts after installing the app
 * (com.android.vending.INSTALL_REFERRER, extra "referrer") in "filemanager_sp".
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent == null ? null : intent.getStringExtra("referrer");
		if (!TextUtils.isEmpty(referrer)) {
			// apply() writes to disk in the background, so onReceive returns without waiting.
			context.getSharedPreferences("filemanager_sp", Context.MODE_PRIVATE).edit()
					.putString("install_referrer", referrer).apply();
		}
	}
}
