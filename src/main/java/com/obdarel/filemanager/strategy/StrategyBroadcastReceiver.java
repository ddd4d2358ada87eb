/*
 * Reports TRIGGER_NETWORK to StrategyManager only when the active network is connected at the
 * moment the broadcast arrives. The intent is never read, so any broadcast this receiver is
 * registered for counts the same way.
 */
package com.obdarel.filemanager.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrobex.spaceplus.base.strategy.StrategyManager;

/**
 * Feeds wifi and connectivity changes to the strategy bookkeeping once the device is online.
 */
public class StrategyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Losing connectivity, or a missing ConnectivityManager, sends nothing.
		if (info != null && info.isConnected()) {
			StrategyManager.getInstance().update(StrategyManager.TRIGGER_NETWORK);
		}
	}
}
