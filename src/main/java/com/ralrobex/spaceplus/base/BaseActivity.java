/*
 * Routes Back through an overridable hook so a subclass can intercept it before the default
 * handling.
 */
package com.ralrobex.spaceplus.base;

import android.app.Activity;

/**
 * Base activity of the space modules. The Back key goes to onBackKey() first; when that returns
 * false the activity handles Back as usual (finishes).
 */
public class BaseActivity extends Activity {

	/**
	 * Called when Back is pressed. Return true to consume it; the base consumes nothing.
	 */
	public boolean onBackKey() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Default Back runs only when the hook declines it. A subclass that returns true must
		// close itself if it needs to.
		if (!onBackKey()) {
			super.onBackPressed();
		}
	}
}
