/*
 * Shows a dialog saying a junk clean is overdue, putting the "overtime" intent extra into its
 * message. On creation it advances a stored junk notify counter that cycles 1, 2, 3, 1. It records
 * the dialog time through NotifyDialogHelper and logs a shown event. The scan button starts the
 * app module with notify id 1001 and saves the click time. Cancel and back only close the screen.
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
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.StringResUtils;
import com.ralrobex.spaceplus.util.analytics.EventTracker;

public class JunkOvertimeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Text from the "overtime" extra; null if the intent does not carry it.
	 */
	private String overtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overtime = getIntent().getStringExtra("overtime");
		setContentView(R.layout.base_notify_dialog);
		TextView text = (TextView) findViewById(R.id.notify_dialog_text);
		TextView scan_btn = (TextView) findViewById(R.id.scan_btn);
		ImageView head_image = (ImageView) findViewById(R.id.head_image);
		scan_btn.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

		String sourceStr = StringResUtils.getString(R.string.base_app_not_clean_overtime, overtime);

		text.setText(sourceStr);
		scan_btn.setText(R.string.base_notify_dialog_junk);
		head_image.setImageResource(R.drawable.icons_1);
		
		// The counter wraps back to 0 after reaching 3
		int notifyCount = FeatureSwitch.getJunkNotifyCount();
		if (notifyCount == 3) {
			notifyCount = 0;
			FeatureSwitch.setJunkNotifyCount(notifyCount);
		}
		// Reads the stored value again, so a reset 3 is stored as 1 and a 1 is stored as 2.
		notifyCount = FeatureSwitch.getJunkNotifyCount() + 1;
		FeatureSwitch.setJunkNotifyCount(notifyCount);
		
		// Id 1001 makes NotifyDialogHelper save the current time under the junk dialog key.
		NotifyDialogHelper.recordOvertime(1001);
		
		EventTracker.getInstance().logEventLabeled("1100", "1100", "1");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_btn) {
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1102", "2");
		} else if (id == R.id.scan_btn) {
			openJunkModule();
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1101", "2");
		}
	}

	private void openJunkModule() {
		Bundle data = new Bundle();
		data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		data.putInt("NotiftId", 1001);
		data.putString("action", "ACTION_NOTIFY_DIALOG");
		try {
			ModuleDelegate.getInstance().startModule("com.ralrobex.spaceplus.module.app", 101, data, this);
			// Saved only after a successful startModule; a DelegateException skips it.
			FeatureSwitch.putLong("filemanager_junkfiles_clicktime", System.currentTimeMillis());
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
		// Does not finish when stopped, unlike the install, uninstall, risk and disk screens.
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackKey() {
		// Back is logged as the cancel event 1102.
		EventTracker.getInstance().logEventLabeled("1100", "1102", "2");
		return super.onBackKey();
	}
}
