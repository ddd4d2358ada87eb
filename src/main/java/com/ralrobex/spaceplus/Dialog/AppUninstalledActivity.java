/*
 * Shows a fixed junk-clean prompt after an app is removed, reading no intent extras. The scan
 * button opens the app module with notify id 1003. Cancel and back close the screen and log the
 * event. onStop finishes it.
 */
package com.ralrobex.spaceplus.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.util.analytics.EventTracker;

public class AppUninstalledActivity extends BaseActivity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_notify_dialog);
		TextView text = (TextView) findViewById(R.id.notify_dialog_text);
		TextView scan_btn = (TextView) findViewById(R.id.scan_btn);
		ImageView head_image = (ImageView) findViewById(R.id.head_image);
		scan_btn.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

		// The message is a fixed resource string, with nothing formatted into it.
		text.setText(R.string.base_app_uninstalled_clean);
		scan_btn.setText(R.string.base_notify_dialog_junk);
		head_image.setImageResource(R.drawable.icons_1);
		EventTracker.getInstance().logEventLabeled("1100", "1150", "1");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_btn) {
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1152", "2");
		} else if (id == R.id.scan_btn) {
			openUninstallModule();
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1151", "2");
		}
	}

	/**
	 * Same launch bundle as the sibling screens; notify id 1003 is what tells this prompt apart.
	 */
	private void openUninstallModule() {
		Bundle data = new Bundle();
		data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		data.putInt("NotiftId", 1003);
		data.putString("action", "ACTION_NOTIFY_DIALOG");
		try {
			ModuleDelegate.getInstance().startModule("com.ralrobex.spaceplus.module.app", 101, data, this);
		} catch (DelegateException e) {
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
		// Finishes the screen whenever it is no longer visible.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackKey() {
		// Back is logged as the cancel event 1152.
		EventTracker.getInstance().logEventLabeled("1100", "1152", "2");
		return super.onBackKey();
	}
}
