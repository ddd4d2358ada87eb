/*
 * Supplies five fixed labels, read once from string resources at construction, to a list view.
 * getView inflates a new row on every call, ignoring convertView, and sets the label for that
 * position.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdarel.filemanager.R;

public class PrivateTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Refers only to the label of the row most recently made by getView.
     */
    private TextView label;
    /**
     * The size of 5 matches the five assignments in loadLabels, and getCount reports it.
     */
    private String[] labels = new String[5];

    public PrivateTypeAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        loadLabels();
    }

    /**
     * The order of the assignments is the display order, positions 0 to 4.
     */
    private void loadLabels() {
        labels[0] = context.getString(R.string.main_installers);
        labels[1] = context.getString(R.string.main_document);
        labels[2] = context.getString(R.string.category_music);
        labels[3] = context.getString(R.string.category_vedios);
        labels[4] = context.getString(R.string.category_archives);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vGroup = inflater.inflate(R.layout.private_type_item, null);
        label = (TextView) vGroup.findViewById(R.id.private_item_name);
        label.setText(labels[position]);
        return vGroup;
    }
}
