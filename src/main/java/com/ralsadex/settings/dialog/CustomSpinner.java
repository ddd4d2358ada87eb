/*
 * A TextView that acts as a drop-down picker. Each click opens a new full-screen dialog that lists
 * the strings from the feedback-types array. Tapping an entry ticks its check box and copies its
 * title into this view's text. The dialog then closes itself after 100 ms. The field keeps the
 * last dialog so the owning activity can close it when it is destroyed.
 */
package com.ralsadex.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.settings.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSpinner extends TextView {

    /**
     * Each click replaces this with a new dialog, so dismissDialog can only reach the one opened
     * most recently.
     */
    private Dialog dialog;

    public CustomSpinner(Context context) {
        this(context, null, 0);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new IssueSelectDialog(getContext());
                dialog.show();
            }
        });
    }

    /**
     * Does nothing if no dialog was opened yet or it is already closed; FeedbackActivity calls
     * this from onDestroy so the dialog does not outlive its window.
     */
    public void dismissDialog(){
        if(null != dialog){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
    private class IssueSelectDialog extends FullScreenDialog {

        /**
         * Scoped to one dialog instance; it makes further taps during the 100 ms before dismissal
         * return early, so the first choice stays in the text.
         */
        private boolean itemSelected = false;

        public IssueSelectDialog(Context context) {
            super(context);
            setCanceledOnTouchOutside(true);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dialog_select_issue;
        }

        @Override
        protected void initViews() {
            ListView listView = (ListView) findViewById(R.id.listView);
            // The "title" key matches the maps built by getData, and SimpleAdapter binds each
            // value into R.id.title of an item row.
            SimpleAdapter adapter = new SimpleAdapter(getContext(), getData(),
                    R.layout.item_select_issue, new String[] { "title" }, new int[] { R.id.title });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemSelected) {
                        return;
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.title);
                    CheckBox checkBoxView = (CheckBox) view.findViewById(R.id.checkbox);
                    checkBoxView.setChecked(true);
                    itemSelected = true;
                    // Dialog has no setText or postDelayed, so both calls go to the enclosing
                    // CustomSpinner: the chosen title becomes the spinner's text and the delay
                    // runs on the spinner's handler, while dismiss below closes the dialog.
                    setText(titleView.getText());

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * Wraps each string of the resource array in its own map under "title"; an empty array yields
     * an empty list and an empty dialog.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        String[] issues = getContext().getResources().getStringArray(R.array.files_feedback_types);
        for (String s : issues) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", s);
            data.add(map);
        }

        return data;
    }
}
