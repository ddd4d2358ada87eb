/*
 * The instance methods write one static flag, so every callback instance and isScreenOn share the
 * same state.
 */
package com.ralrobex.spaceplus.boost.screen;

/**
 * Told by ScreenBroadcastReceiver when the screen turns on or off or the user unlocks; keeps the
 * last reported state.
 */
public class ScreenStateCallback {

	/**
	 * Starts true until a broadcast says otherwise. It is volatile so that reads on other threads
	 * see the latest write.
	 */
	private static volatile boolean screenOn = true;

	public static boolean isScreenOn() {
		return screenOn;
	}

	public void onScreenOn() {
		screenOn = true;
	}

	public void onScreenOff() {
		screenOn = false;
	}

	public void onUserPresent() {
		screenOn = true;
	}
}
