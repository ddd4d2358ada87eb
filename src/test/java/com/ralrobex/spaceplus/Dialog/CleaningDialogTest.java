/*
 * Checks that CleaningDialog shows a no-tips day count taken from FeatureSwitch. Each button press
 * must reach its listener with the check box's state at that moment.
 */
package com.ralrobex.spaceplus.Dialog;

import android.app.Activity;
import android.widget.TextView;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CleaningDialogTest {

    @Test
    public void reportsExitOrContinueWithItsNoTipsBox() {
        // Set before the dialog is created and shown, so the label shows 5.
        FeatureSwitch.putInt("filemanager_junkfile_scanning_exit_warning_day", 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        CleaningDialog dialog = new CleaningDialog(activity);
        dialog.setListener(new CleaningDialog.CleaningDialogListener() {
            @Override
            public void onContinue(boolean isChecked) {
                calls.append("continue:").append(isChecked).append(' ');
            }

            @Override
            public void onExit(boolean isChecked) {
                calls.append("exit:").append(isChecked).append(' ');
            }
        });
        dialog.show();

        assertEquals("No more tips for 5 days", ((TextView) dialog.findViewById(R.id.tv_day_to_close)).getText().toString());
        // Continue is pressed while the box is unchecked, then the box is ticked before exit, so
        // the record must list both calls in order: false, then true.
        dialog.findViewById(R.id.btn_continue).performClick();
        dialog.findViewById(R.id.check_btn).performClick();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertEquals("continue:false exit:true ", calls.toString());
    }
}
