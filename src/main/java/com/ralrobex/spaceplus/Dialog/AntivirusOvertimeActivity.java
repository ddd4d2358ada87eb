/*
 * Shows a dialog-style screen saying an antivirus scan is overdue, putting the "overtime" intent
 * extra into its message. On creation it advances a stored notify counter that cycles 1, 2, 3, 1
 * and so on. It also records the dialog time through NotifyDialogHelper and logs a shown event.
 * The scan button starts the app module with notify id 1002 and saves the click time. Cancel and
 * back only close the screen and log the event.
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

public class AntivirusOvertimeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Text from the "overtime" extra, placed into the message; null when the launching intent
	 * lacks that extra.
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
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		
		String sourceStr = StringResUtils.getString(R.string.base_app_not_antivirus_overtime, overtime);
		
		text.setText(sourceStr);
		
		scan_btn.setText(R.string.base_notify_dialog_antivirus);
		scan_btn.setOnClickListener(this);

		head_image.setImageResource(R.drawable.icons_4);
		
		// The counter wraps back to 0 after reaching 3
		int notifyCount = FeatureSwitch.getAntivirusNotifyCount();
		if (notifyCount == 3) {
			notifyCount = 0;
			FeatureSwitch.setAntivirusNotifyCount(notifyCount);
		}
		// Re-reads the stored value rather than using the local copy, so a reset stored 3 becomes
		// 0 and then 1, while a stored 2 becomes 3.
		notifyCount = FeatureSwitch.getAntivirusNotifyCount() + 1;
		FeatureSwitch.setAntivirusNotifyCount(notifyCount);
		// Id 1002 makes NotifyDialogHelper save the current time under the antivirus dialog key.
		NotifyDialogHelper.recordOvertime(1002);
		
		EventTracker.getInstance().logEventLabeled("1100", "1110", "1");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_btn) {
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1112", "2");
		} else if (id == R.id.scan_btn) {
			openAntivirusModule();
			finish();
			EventTracker.getInstance().logEventLabeled("1100", "1111", "2");
		}
	}

	/**
	 * Passes new-task and clear-task flags, notify id 1002 and the dialog action to the module
	 * started with code 101.
	 */
	private void openAntivirusModule() {
		Bundle data = new Bundle();
		data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		data.putInt("NotiftId", 1002);
		data.putString("action", "ACTION_NOTIFY_DIALOG");
		try {
			ModuleDelegate.getInstance().startModule("com.ralrobex.spaceplus.module.app", 101, data, this);
			// Reached only when startModule did not throw, so a failed launch records no click
			// time.
			FeatureSwitch.putLong("filemanager_antivirus_clicktime", System.currentTimeMillis());
		} catch (DelegateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		// Makes the window content fully transparent at once, so nothing stays visible while the
		// activity finishes.
		getWindow().getDecorView().setAlpha(0.0f);
		super.finish();
	}
	
	@Override
	protected void onStop() {
		// Unlike most of the other notify screens, this one does not finish when stopped, so it
		// stays open in the background.
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackKey() {
		// Back is counted as the same cancel event (1112) as the cancel button.
		EventTracker.getInstance().logEventLabeled("1100", "1112", "2");
		return super.onBackKey();
	}
}
