/*
 * onCreate builds the screen: the summary shows the estimate passed in, BoostScanTask fills items,
 * and each item becomes one text row with its label and formatted size. onClick hands that same
 * items list to ProcessHelper, so the kill acts on the scan taken when the screen opened, not on a
 * fresh one. After a boost the button stays disabled, so one screen boosts at most once.
 */
package com.ralrobex.spaceplus.boost;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.boost.engine.scan.BoostScanTask;
import com.ralrobex.spaceplus.boost.process.ProcessHelper;
import com.ralrobex.spaceplus.boost.process.ProcessItem;
import com.ralrobex.spaceplus.setting.rate.RatePrefs;
import com.ralrobex.spaceplus.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory boost screen: shows the launcher's estimate ("mem_pre", a percent as a string), lists
 * the running background processes with their memory, and on Boost frees them all and says how
 * much memory that gave back.
 */
public class BoostActivity extends BaseActivity implements View.OnClickListener {

	private TextView summaryView;
	private Button boostButton;
	private List<ProcessItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boost_activity);
		summaryView = (TextView) findViewById(R.id.boost_summary);
		ListView listView = (ListView) findViewById(R.id.boost_list);
		boostButton = (Button) findViewById(R.id.boost_button);
		boostButton.setOnClickListener(this);

		// Without the extra, the summary keeps the layout's text. The value goes into the string
		// as given and is not parsed.
		String memPre = getIntent().getStringExtra("mem_pre");
		if (memPre != null) {
			summaryView.setText(getString(R.string.boost_mem_pre, memPre));
		}
		items = new BoostScanTask().scan(this);
		List<String> rows = new ArrayList<String>();
		for (ProcessItem item : items) {
			rows.add(getString(R.string.boost_item, item.label, Formatter.formatFileSize(this, item.memory)));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// An empty scan leaves Boost disabled, so onClick never runs with no items.
		boostButton.setEnabled(!items.isEmpty());
	}

	@Override
	public void onClick(View v) {
		// freed is the sum of the sizes taken at scan time, not a new measurement. An item whose
		// memory was unknown adds 0.
		long freed = ProcessHelper.getInstance().kill(this, items);
		BoostConfig.getInstance().setLastBoostTime(System.currentTimeMillis());
		RatePrefs.onBoosted();
		summaryView.setText(getString(R.string.boost_freed, Formatter.formatFileSize(this, freed), items.size()));
		boostButton.setEnabled(false);
	}

	@Override
	public boolean onBackKey() {
		// Back always goes through ActivityNavigator and reports the key as handled.
		ActivityNavigator.back(this);
		return true;
	}
}
