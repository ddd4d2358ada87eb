package com.ralsadex.faext;

import android.content.Context;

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
		this.context = context.getApplicationContext();
	}
}
