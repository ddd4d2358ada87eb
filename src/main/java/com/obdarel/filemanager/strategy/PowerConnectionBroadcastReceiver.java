/*
 * Forwards plug and unplug broadcasts to StrategyManager as a TRIGGER_POWER update. Any other
 * action, or a null intent, is ignored, so the receiver can sit on a wider intent filter without
 * triggering extra updates.
 */
package com.obdarel.filemanager.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.spaceplus.base.strategy.StrategyManager;

/**
 * Feeds power cable plug and unplug to the strategy bookkeeping.
 */
public class PowerConnectionBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			StrategyManager.getInstance().update(StrategyManager.TRIGGER_POWER);
		}
	}
}
