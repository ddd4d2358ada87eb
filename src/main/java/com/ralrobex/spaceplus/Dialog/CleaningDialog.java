/*
 * A dialog asks whether to exit or keep going while cleaning runs. Its checkbox is labelled with a
 * day count read from FeatureSwitch, which defaults to 2. Each button reads the checkbox state and
 * passes it to the listener's matching callback. The back key is swallowed, so one of the two
 * buttons has to be chosen.
 */
package com.ralrobex.spaceplus.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.StringResUtils;
import com.ralrobex.spaceplus.view.SmoothCheckBox;

public class CleaningDialog extends Dialog {
    /**
     * Uses the cleaning_dialog_toast style for the window.
     */
    public CleaningDialog(Context context) {
        super(context, R.style.cleaning_dialog_toast);
    }

    /**
     * titleView is only bound in onCreate, so calls made before the dialog is first shown are
     * silently ignored.
     */
    public void setTitleText(int rid) {
        if (titleView != null) {
            titleView.setText(rid);
        }
    }

    /**
     * Has to be set before the user taps either button, because the click handlers call it
     * directly.
     */
    public void setListener(CleaningDialogListener listener) {
        this.listener = listener;
    }

    private CleaningDialogListener listener;
    TextView titleView;
    SmoothCheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaning_dialog);
        initViews();
    }

    private void initViews() {
        View btn_exit = findViewById(R.id.btn_exit);
        titleView = (TextView) findViewById(R.id.tv_title);
        View btn_continue = findViewById(R.id.btn_continue);
        checkBox = (SmoothCheckBox) findViewById(R.id.check_btn);

        //no more show
        TextView tv_day_close = (TextView) findViewById(R.id.tv_day_to_close);
        // The stored day count, 2 when unset, fills the label; for example 2 is formatted into
        // base_no_more_tips.
        int day = FeatureSwitch.getInt(SpaceApplication.getAppContext(), "filemanager_junkfile_scanning_exit_warning_day", 2);
        tv_day_close.setText(StringResUtils.getString(R.string.base_no_more_tips, day));

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports false when the layout has no checkbox.
                boolean isChecked = false;
                if (checkBox != null) {
                    isChecked = checkBox.isChecked();
                }
                listener.onExit(isChecked);
            }
        });
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = false;
                if (checkBox != null) {
                    isChecked = checkBox.isChecked();
                }
                listener.onContinue(isChecked);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the dialog is not cancelled that way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each callback receives whether the checkbox was ticked when the button was pressed.
     */
    public interface CleaningDialogListener {
        void onContinue(boolean isChecked);

        void onExit(boolean isChecked);
    }

}
