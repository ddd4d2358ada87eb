/*
 * Warns in red text that the app named by the "packagename" extra is a security risk, and offers
 * three choices. The scan button opens the app module with notify id 1006. The cancel button is
 * relabelled "open" and launches the flagged app itself. The ok button is shown as "close" and
 * only dismisses. Each choice finishes the screen and logs its own event. onStop also finishes it.
 */
package com.ralrobex.spaceplus.Dialog;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.base.utils.ColorTextUtils;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.util.StringResUtils;
import com.ralrobex.spaceplus.util.analytics.EventTracker;

/**
 * 应用安全风险
 */
public class AppSecurityRiskActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Package whose label is shown and which the "open" choice launches.
	 */
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getIntent().getStringExtra("packagename");
		setContentView(R.layout.base_notify_dialog);
		TextView text = (TextView) findViewById(R.id.notify_dialog_text);
		TextView scan_btn = (TextView) findViewById(R.id.scan_btn);
		// Of the screens shown here, this is the only one that uses ok_btn.
		TextView ok_btn = (TextView) findViewById(R.id.ok_btn);
		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		ImageView head_image = (ImageView) findViewById(R.id.head_image);
		ok_btn.setOnClickListener(this);
		scan_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		String sourceStr = StringResUtils.getString(R.string.base_app_security_risk, getAppLabel(packageName));

		// The whole formatted message is coloured red, not only the app label.
		text.setText(ColorTextUtils.colorText(sourceStr, R.color.base_text_red_color));
		scan_btn.setText(R.string.base_notify_dialog_antivirus);
		// cancel_btn is repurposed here: its click opens the flagged app instead of just
		// dismissing.
		cancel_btn.setText(R.string.base_notify_dialog_open);
		ok_btn.setText(R.string.base_draw_close);
		// ok_btn is set visible here to act as the plain close button.
		ok_btn.setVisibility(View.VISIBLE);
		head_image.setImageResource(R.drawable.icons_4);
		EventTracker.getInstance().logEventLabeled("1100", "1130", "1");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_btn) {
			// Launches the app before finishing; a launch failure is caught inside launchApp, so
			// finish still runs.
			launchApp(packageName);
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1132", "2");
		} else if (id == R.id.scan_btn) {
			openSecurityModule();
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1131", "2");
		} else if (id == R.id.ok_btn) {
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1133", "2");
		}
	}

	private void openSecurityModule() {
		Bundle data = new Bundle();
		data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		data.putInt("NotiftId", 1006);
		data.putString("action", "ACTION_NOTIFY_DIALOG");
		try {
			ModuleDelegate.getInstance().startModule("com.ralrobex.spaceplus.module.app", 101, data, this);
		} catch (DelegateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the installed app's label, or null when the package cannot be found.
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

	/**
	 * Any exception while getting or starting the launcher intent is caught and printed, so the
	 * dialog still closes normally.
	 */
	private void launchApp(String pacakageName) {
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(pacakageName);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		getWindow().getDecorView().setAlpha(0.0f);
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the warning as soon as another window covers it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackKey() {
		// Back counts as the close event 1133, the same as the ok button.
		EventTracker.getInstance().logEventLabeled("1100", "1133", "2");
		return super.onBackKey();
	}
}
