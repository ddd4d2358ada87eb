/*
 * onCreate starts the scan on an AsyncTask, and the list is filled when the scan returns. items
 * always matches the adapter's rows by position, and onClick depends on that to map ticks back to
 * JunkItems. Clean deletes on the main thread, then redraws the screen with only the unticked
 * items, shown unticked. onBackKey checks the scan task's status and the stored quiet period to
 * choose between showing the exit dialog and leaving at once.
 */
package com.ralrobex.spaceplus.junk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.Dialog.CleaningDialog;
import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.junk.engine.JunkItem;
import com.ralrobex.spaceplus.junk.engine.JunkScanner;
import com.ralrobex.spaceplus.setting.rate.RatePrefs;
import com.ralrobex.spaceplus.util.ActivityNavigator;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk clean screen: scans the storage with the junk scan tasks, lists what they found with sizes
 * and the total, all ticked, and deletes the ticked items on Clean. Back during the scan asks
 * Exit or Continue (CleaningDialog); its ticked box keeps that question away for the days it names.
 */
public class JunkActivity extends BaseActivity implements View.OnClickListener {

	private TextView totalView;
	private ListView listView;
	private Button cleanButton;
	/**
	 * Starts empty, so a click before the scan ends has no item to map.
	 */
	private List<JunkItem> items = new ArrayList<JunkItem>();
	private AsyncTask<Void, Void, List<JunkItem>> scanTask;
	/** When the exit warning's "no more tips" box was last ticked. */
	private static final String EXIT_WARNING_TIME = "filemanager_junkfile_scanning_exit_warning_time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_activity);
		totalView = (TextView) findViewById(R.id.junk_total);
		listView = (ListView) findViewById(R.id.junk_list);
		cleanButton = (Button) findViewById(R.id.junk_clean);
		cleanButton.setOnClickListener(this);
		// Kept so onBackKey can tell whether the scan is still running and cancel it.
		scanTask = new ScanTask().execute();
		// the quick-tools bar's junk point waits for the next junk clean from here
		FeatureSwitch.putLong("filemanager_junkfiles_clicktime", System.currentTimeMillis());
	}

	private class ScanTask extends AsyncTask<Void, Void, List<JunkItem>> {
		@Override
		protected List<JunkItem> doInBackground(Void... params) {
			return JunkScanner.scan(getApplicationContext());
		}

		@Override
		protected void onPostExecute(List<JunkItem> found) {
			// A result that arrives after the screen has started closing is dropped, so the views
			// of a finishing activity are not touched.
			if (isFinishing()) {
				return;
			}
			show(found, true);
			// The total covers every item found, since all of them start ticked.
			totalView.setText(getString(R.string.junk_total, size(JunkScanner.getTotalSize(found))));
		}
	}

	private void show(List<JunkItem> list, boolean ticked) {
		items = list;
		// Paths under the storage root are shown relative to it; for example,
		// /storage/emulated/0/Download/a.apk becomes Download/a.apk. Any other path shows only its
		// name.
		String root = Environment.getExternalStorageDirectory().getPath() + "/";
		List<String> rows = new ArrayList<String>();
		for (JunkItem item : items) {
			String path = item.file.getPath();
			path = path.startsWith(root) ? path.substring(root.length()) : item.file.getName();
			rows.add(getString(R.string.junk_item, getString(item.title), path, size(item.size)));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		for (int i = 0; i < rows.size(); i++) {
			// Rows are all ticked after a scan and all unticked after a clean.
			listView.setItemChecked(i, ticked);
		}
		cleanButton.setEnabled(!items.isEmpty());
	}

	@Override
	public void onClick(View v) {
		// Positions map one to one onto items, because show built the rows from that same list. A
		// position never ticked reads as false.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		List<JunkItem> chosen = new ArrayList<JunkItem>();
		List<JunkItem> rest = new ArrayList<JunkItem>();
		for (int i = 0; i < items.size(); i++) {
			(checked.get(i) ? chosen : rest).add(items.get(i));
		}
		// Runs on the main thread. freed counts only the items that are gone afterwards, so it can
		// be less than the ticked total.
		long freed = JunkScanner.clean(chosen);
		RatePrefs.onJunkCleaned(freed);
		// The rest is shown unticked, so pressing Clean again removes nothing unless the user
		// ticks rows.
		show(rest, false);
		totalView.setText(getString(R.string.junk_cleaned, size(freed)));
	}

	private String size(long bytes) {
		return Formatter.formatFileSize(this, bytes);
	}

	@Override
	public boolean onBackKey() {
		// The quiet period in days comes from FeatureSwitch and defaults to 2; for example, 2 days
		// gives 172,800,000 ms.
		long quiet = FeatureSwitch.getInt(this, "filemanager_junkfile_scanning_exit_warning_day", 2) * DateUtils.DAY_IN_MILLIS;
		// The dialog shows only while the scan has not finished and the last "no more tips" tick
		// is older than the quiet period. When no tick is stored, the time reads 0 and the dialog
		// shows.
		if (scanTask.getStatus() != AsyncTask.Status.FINISHED
				&& System.currentTimeMillis() - FeatureSwitch.getLong(EXIT_WARNING_TIME, 0) >= quiet) {
			final CleaningDialog dialog = new CleaningDialog(this);
			dialog.setListener(new CleaningDialog.CleaningDialogListener() {
				@Override
				public void onContinue(boolean isChecked) {
					onWarningAnswered(dialog, isChecked, false);
				}

				@Override
				public void onExit(boolean isChecked) {
					onWarningAnswered(dialog, isChecked, true);
				}
			});
			dialog.show();
			return true;
		}
		ActivityNavigator.back(this);
		return true;
	}

	private void onWarningAnswered(CleaningDialog dialog, boolean noMoreTips, boolean exit) {
		// The dialog closes on either answer. Continue leaves the scan running and the screen
		// open.
		dialog.dismiss();
		if (noMoreTips) {
			// A tick is recorded whichever button was pressed, and it starts a new quiet period.
			FeatureSwitch.putLong(EXIT_WARNING_TIME, System.currentTimeMillis());
		}
		if (exit) {
			// A cancelled AsyncTask does not call onPostExecute, so no result reaches the closing
			// screen. Passing true lets the interrupt reach the background thread.
			scanTask.cancel(true);
			ActivityNavigator.back(this);
		}
	}
}
