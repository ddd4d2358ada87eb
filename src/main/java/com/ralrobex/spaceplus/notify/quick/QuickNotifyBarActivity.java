/*
 * onCreate wires three parts: the on/off switch, the guide, and one row per QuickNotifyPrefs item.
 * The switch goes through setBarEnabled, which stores the state before it enables or disables
 * QuickNotifyManager. Each row's checkbox click checks QuickNotifyManager.rowLimit, then updates
 * the bean, QuickNotifyPrefs, the icon and the checkbox lock, in that order.
 * QuickNotifyManager.getInstance must run before any row is clicked, since rowLimit is set when
 * the manager is created.
 */
package com.ralrobex.spaceplus.notify.quick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyPrefs;
import com.ralrobex.spaceplus.notify.quick.bean.QuickNotifyItemBean;
import com.space.quicknotify.R;

/**
 * Settings of the quick-tools notification bar: the on/off switch, a one-time guide and the tools
 * the bar shows. Junk clean and boost cannot be taken out once in, and a tool can be taken out only
 * while more than one row's worth of tools remain, so the bar's first row stays full.
 */
public class QuickNotifyBarActivity extends BaseActivity {

    private CompoundButton enableSwitch;
    private ViewGroup itemList;

    /**
     * True when the user has switched the bar on (stored enable state 1).
     */
    public static boolean isQuickNotifyOpen() {
        // Any stored value other than 1, such as 0 or an unset default, reads as off.
        return QuickNotifyPrefs.getInstance().getEnableState() == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qnb_settings);
        // The manager sets rowLimit from the boost switch when it is created.
        QuickNotifyManager.getInstance();

        enableSwitch = (CompoundButton) findViewById(R.id.qnb_enable_switch);
        enableSwitch.setChecked(isQuickNotifyOpen());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBarEnabled(isChecked);
            }
        });

        final View guide = findViewById(R.id.qnb_guide);
        // The guide shows while isGuideShown() is true; tapping it stores false, so it stays
        // hidden on later visits.
        guide.setVisibility(QuickNotifyPrefs.getInstance().isGuideShown() ? View.VISIBLE : View.GONE);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickNotifyPrefs.getInstance().setGuideShown(false);
                guide.setVisibility(View.GONE);
            }
        });

        itemList = (ViewGroup) findViewById(R.id.qnb_item_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (QuickNotifyItemBean bean : QuickNotifyPrefs.getInstance().getItems()) {
            // Inflating with itemList as parent but without attaching gives the row itemList's
            // layout params; addView then attaches it.
            View row = inflater.inflate(R.layout.qnb_settings_item, itemList, false);
            bindRow(row, bean);
            itemList.addView(row);
        }
    }

    private void setBarEnabled(boolean enabled) {
        // The state is stored before the manager is switched, as the app's settings screen does.
        if (enabled) {
            QuickNotifyPrefs.getInstance().setEnableState(1);
            QuickNotifyManager.getInstance().enable(this);
        } else {
            QuickNotifyPrefs.getInstance().setEnableState(0);
            QuickNotifyManager.getInstance().disable();
        }
    }

    private void bindRow(View row, final QuickNotifyItemBean bean) {
        final ImageView icon = (ImageView) row.findViewById(R.id.qnb_item_icon);
        icon.setImageResource(bean.checked ? bean.iconOnRes : bean.iconOffRes);
        ((TextView) row.findViewById(R.id.qnb_item_title)).setText(bean.titleRes);
        final CheckBox box = (CheckBox) row.findViewById(R.id.qnb_item_check);
        box.setChecked(bean.checked);
        // A ticked required tool gets a disabled checkbox so it cannot be unticked; an unticked
        // required tool stays enabled so it can be ticked in.
        box.setEnabled(!(bean.checked && QuickNotifyPrefs.getInstance().isRequired(bean.type)));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickNotifyPrefs prefs = QuickNotifyPrefs.getInstance();
                // By the time OnClickListener runs the CheckBox has already toggled, so isChecked
                // is the new state the user asked for.
                boolean isChecked = box.isChecked();
                // With rowLimit 5 and getItemCount() 5, unticking would leave fewer than a full
                // row, so the click is undone. At 6 it is allowed.
                if (!isChecked && prefs.getItemCount() <= QuickNotifyManager.rowLimit) {
                    // Re-ticking here fires no listener, because only an OnClickListener is set,
                    // so nothing is saved for the refused click.
                    box.setChecked(true);
                    Toast.makeText(QuickNotifyBarActivity.this, R.string.qnb_keep_tools, Toast.LENGTH_SHORT).show();
                    return;
                }
                bean.checked = isChecked;
                prefs.toggleItem(isChecked, bean.type);
                icon.setImageResource(isChecked ? bean.iconOnRes : bean.iconOffRes);
                // Ticking a required tool locks its checkbox right away.
                box.setEnabled(!(isChecked && prefs.isRequired(bean.type)));
            }
        });
    }
}
