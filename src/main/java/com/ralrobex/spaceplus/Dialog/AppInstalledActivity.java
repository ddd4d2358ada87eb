/*
 * Shows a dialog for a newly installed package named by the "packagename" extra and offers a junk
 * clean, using the app's label from PackageManager in the message. onNewIntent reuses the open
 * screen for a later install and only rewrites the message text. The scan button starts the app
 * module with notify id 1005. Cancel and back close the screen and log the event. onStop also
 * finishes it, so it never lingers once hidden.
 */
package com.ralrobex.spaceplus.Dialog;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.util.StringResUtils;
import com.ralrobex.spaceplus.util.analytics.EventTracker;

/**
 * 已安装APP
 */
public class AppInstalledActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Package from the current intent; onNewIntent overwrites it for each new install shown on the
	 * same screen.
	 */
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getIntent().getStringExtra("packagename");
		setContentView(R.layout.base_notify_dialog);
		TextView text = (TextView) findViewById(R.id.notify_dialog_text);
		TextView scan_btn = (TextView) findViewById(R.id.scan_btn);
		ImageView head_image = (ImageView) findViewById(R.id.head_image);
		scan_btn.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

		// Logs the package at error level so each new dialog can be traced.
		Log.e("NotifyDialog", "TYPE_APP_INSTALLED : onCreate --" + packageName);

		String sourceStr = StringResUtils.getString(R.string.base_app_installed_clean_2, getAppLabel(packageName));

		text.setText(sourceStr);
		scan_btn.setText(R.string.base_notify_dialog_junk);
		head_image.setImageResource(R.drawable.icons_1);

		EventTracker.getInstance().logEventLabeled("1100", "1140", "1");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the field is refreshed, because getIntent() still returns the first launching
		// intent when setIntent is not called.
		packageName = intent.getStringExtra("packagename");
		Log.e("NotifyDialog", "onNewIntent: packageName" + packageName);

		TextView text = (TextView) findViewById(R.id.notify_dialog_text);
		String sourceStr = StringResUtils.getString(R.string.base_app_installed_clean_2, getAppLabel(packageName));

		text.setText(sourceStr);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_btn) {
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1142", "2");
		} else if (id == R.id.scan_btn) {
			openAppModule();
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1141", "2");
		}
	}

	/**
	 * Same launch bundle as the other notify screens, but with notify id 1005.
	 */
	private void openAppModule() {
		Bundle data = new Bundle();
		data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		data.putInt("NotiftId", 1005);
		data.putString("action", "ACTION_NOTIFY_DIALOG");
		try {
			ModuleDelegate.getInstance().startModule("com.ralrobex.spaceplus.module.app", 101, data, this);
		} catch (DelegateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the label through the application's PackageManager. It returns null when the
	 * package is not found (NameNotFoundException), and that null is what gets formatted into the
	 * message.
	 */
	private String getAppLabel(String pacakageName) {
		PackageManager pm;
		String label = null;
		try {
			pm = SpaceApplication.getInstance().getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(pacakageName, PackageManager.GET_META_DATA);
			label = pm.getApplicationLabel(applicationInfo).toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return label;
	}

	@Override
	public void finish() {
		getWindow().getDecorView().setAlpha(0.0f);
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog whenever it leaves the screen, for example when the user presses Home.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackKey() {
		// Back is logged as the cancel event 1142.
		EventTracker.getInstance().logEventLabeled("1100", "1142", "2");
		return super.onBackKey();
	}
}
