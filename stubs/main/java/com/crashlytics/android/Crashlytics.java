package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-report kit, which cannot be had: it reports nothing.
 */
public class Crashlytics extends Kit {
}
