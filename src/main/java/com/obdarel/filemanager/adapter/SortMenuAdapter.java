/*
 * Supplies the rows of a single-choice sort menu: each option string becomes a row whose radio
 * button is checked only at selectedIndex. setSelectedIndex does not notify, so callers must
 * refresh the view after changing it. getItem returns the position, not the option text.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdarel.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class SortMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<String> options;
    public List<String> itemList = new ArrayList<String>();
    /**
     * Defaults to 0, so the first option is checked until setSelectedIndex is called.
     */
    int selectedIndex;
    boolean reversed;
    public static String SORT_ITEM_KEY = "sort_item";
    public static String VIEW_ITEM_KEY = "view_item";
    public static String TYPE_KEY = "type";
    public SortMenuAdapter(Context context, List<String> options, int viewType) {
        super();
        this.inflater = LayoutInflater.from(context);     
        this.options = options;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int index) {
        // Only stores the index; the radio buttons change when the list is next redrawn.
        this.selectedIndex = index;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortMenuViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sort_menu_item, null);
            holder = new SortMenuViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.sort_menu_item_text);
            holder.radio = (RadioButton) convertView.findViewById(R.id.sort_menu_item_radio);
            convertView.setTag(holder);
        } else {
            holder = (SortMenuViewHolder) convertView.getTag();
        }
        // Visibility and the checked state are set on every bind, so a recycled row does not keep
        // the previous row's radio state.
        holder.radio.setVisibility(View.VISIBLE);
        if (position == selectedIndex) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }
        holder.text.setText(this.options.get(position));
        return convertView;
    }

}
