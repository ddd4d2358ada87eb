/*
 * Bridges three system screen broadcasts to one ScreenStateCallback. register builds a receiver
 * around the callback, registers it for screen on, screen off and user present, and returns it so
 * the caller can unregister it later. The constructor is private, so register is the only way to
 * get a receiver, and every receiver is registered for exactly these three actions.
 */
package com.ralrobex.spaceplus.boost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrobex.spaceplus.boost.screen.ScreenStateCallback;

/**
 * Passes screen on, screen off and unlock broadcasts to a ScreenStateCallback.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	/**
	 * A receiver has exactly one callback for its lifetime.
	 */
	private final ScreenStateCallback callback;

	private ScreenBroadcastReceiver(ScreenStateCallback callback) {
		this.callback = callback;
	}

	/** Registers a receiver for the callback and returns it, for unregisterReceiver. */
	public static BroadcastReceiver register(Context context, ScreenStateCallback callback) {
		ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver(callback);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
		return receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent, or any action other than the three, is ignored rather than causing a
		// failure.
		String action = intent == null ? null : intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			callback.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			callback.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// Unlock is passed on as its own call, even though the callback also treats it as
			// screen on.
			callback.onUserPresent();
		}
	}
}
