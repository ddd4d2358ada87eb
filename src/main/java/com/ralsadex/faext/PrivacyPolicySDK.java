/*
 * A singleton that keeps an application context from init and opens WeatherAboutActivity. It
 * starts the page from the given activity or, when that is null, from the kept context.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obdarel.filemanager.activity.WeatherAboutActivity;

/**
 * The maker's privacy-policy helper: init() at start keeps the application context for the
 * about and policy pages it opens.
 */
public class PrivacyPolicySDK {

	private static final PrivacyPolicySDK instance = new PrivacyPolicySDK();

	private Context context;

	private PrivacyPolicySDK() {
	}

	public static PrivacyPolicySDK getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Only the application context is kept, so the singleton holds no reference to an
		// activity.
		this.context = context.getApplicationContext();
	}

	/** Opens the app's about page, WeatherAboutActivity; the page has one look for every theme colour. */
	public void openAbout(Activity activity, int themeColor, String country) {
		openAbout(activity, country);
	}

	/**
	 * Opens the app's about page from the activity, or from the context kept by init() when there
	 * is none. The page's texts come from the app's own resources, so the country picks nothing.
	 */
	public void openAbout(Activity activity, String country) {
		// With a null activity, init must have run first; otherwise from is null and startActivity
		// throws.
		Context from = activity != null ? activity : context;
		Intent intent = new Intent(from, WeatherAboutActivity.class);
		if (activity == null) {
			// A context that is not an activity needs a new task to start an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}
}
