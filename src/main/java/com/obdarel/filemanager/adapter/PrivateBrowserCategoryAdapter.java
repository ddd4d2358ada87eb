/*
 * Feeds a list of PirvateBroswerCategoryFragment.CategoryItem entries, supplied through
 * setCategories, to a list view. Each row shows the item's label, its icon and its subtitle
 * followed by the items string. Rows are reused through a holder kept in the view's tag.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.fragment.PirvateBroswerCategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class PrivateBrowserCategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setCategories is called. getCount reads it without a check, so it must be
     * set before the adapter is attached.
     */
    private List<PirvateBroswerCategoryFragment.CategoryItem> categories;

    public PrivateBrowserCategoryAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initialize();
    }

    public void setCategories(ArrayList<PirvateBroswerCategoryFragment.CategoryItem> mItems) {
        // Kept by reference with no notify; the caller must refresh the view after a change.
        categories = mItems;
    }

    private void initialize() {
        // Here, we do nothing
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateCategoryHolder holder;
        if (convertView == null) {
            holder = new PrivateCategoryHolder();
            // With a null parent, the layout_* attributes on the layout's root are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.privatebroswer_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.safe_list_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.safe_list_img);
            holder.size = (TextView) convertView.findViewById(R.id.safe_list_size);
            //Cache the holder to be used later
            convertView.setTag(holder);
        } else {
            holder = (PrivateCategoryHolder) convertView.getTag();
        }

        // Get the category item from the list
        PirvateBroswerCategoryFragment.CategoryItem item = categories.get(position);
        holder.name.setText(item.getLabel());
        // Set the icon on the ImageView
        holder.icon.setImageDrawable(item.getIcon());
        // The subtitle and the localized R.string.items text are joined by one space.
        holder.size.setText(item.getSubtitle() + " " + context.getString(R.string.items));

        return convertView;
    }

    /**
     * The cached child views of one row, kept in the row's tag by getView.
     */
    public class PrivateCategoryHolder {

        ImageView icon;
        TextView name;
        TextView size;
    }
}
