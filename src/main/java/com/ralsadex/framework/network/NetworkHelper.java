/*
 * A lazily created singleton holding one connectivity flag. registerNetworkSensor stores the
 * application context, reads the state once, then registers a receiver for CONNECTIVITY_ACTION
 * that re-reads it on each change. isNetworkAvailable returns false until registration has run.
 */
package com.ralsadex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the connectivity state of the device: once the sensor is registered, every
 * connectivity change refreshes it.
 */
public class NetworkHelper {

	private static NetworkHelper sHelper;

	private Context appContext;
	private boolean networkAvailable;

	public static synchronized NetworkHelper sharedHelper() {
		if (sHelper == null) {
			sHelper = new NetworkHelper();
		}
		return sHelper;
	}

	public void registerNetworkSensor(Context context) {
		appContext = context.getApplicationContext();
		// This first read makes the flag correct before the first broadcast arrives.
		refresh();
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	private void refresh() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No service or no active network counts as unavailable, and the network must be
		// connected, not just connecting.
		networkAvailable = info != null && info.isConnected();
	}
}
