/*
 * Supplies four fixed category tiles to a list or grid view. The constructor builds the items once
 * from drawable and string resources. getView then inflates a row or reuses one and fills it from
 * the item at that position. Each row shows an icon, a circular background and a name in one
 * shared typeface, with the count field hidden. The list is never changed after construction, so
 * positions and item ids stay the same for the adapter's life.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.CommonUtils;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CategoryItem> items;
    /**
     * Fetched once in the constructor and applied to the name of every row on each bind.
     */
    private Typeface typeface;
    private Resources resources;

    /**
     * loadItems runs last because it needs the context stored above to create the background
     * drawables.
     */
    public CategoryAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        typeface = CommonUtils.getRobotoMedium();
        resources = this.context.getResources();
        loadItems();
    }

    /**
     * The order of the adds is the display order: position 0 is documents, 1 audio, 2 pictures and
     * 3 videos.
     */
    private void loadItems() {
        items = new ArrayList<>();
        // The capacity of 4 matches the four adds below, so the list is not grown while it is
        // filled.
        items.ensureCapacity(4);

        // Each background drawable is created once here and reused for every bind of its position.
        items.add(new CategoryItem(R.drawable.ic_cat_documents,context.getDrawable(R.drawable.circular_doc_bg),R.string.safe_category_file));
        items.add(new CategoryItem(R.drawable.ic_cat_music,context.getDrawable(R.drawable.circular_audio_bg),R.string.category_audio));
        items.add(new CategoryItem(R.drawable.ic_cat_pictures,context.getDrawable(R.drawable.circular_picture_bg),R.string.category_pictures));
        items.add(new CategoryItem(R.drawable.ic_cat_videos,context.getDrawable(R.drawable.circular_video_bg),R.string.category_vedios));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, which stay stable because the item list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a holder stored as the row's tag. Later binds of a reused row then
        // skip the findViewById lookups.
        if (convertView == null) {
            holder = new CategoryHolder();
            // With a null parent, the layout_* attributes on the layout's root are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.category_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.category_img);
            holder.name = (TextView) convertView.findViewById(R.id.category_name);
            holder.count = (TextView) convertView.findViewById(R.id.category_count);
            holder.background = (FrameLayout) convertView.findViewById(R.id.safe_category_bac);
            //Cache the holder to be used later
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        CategoryItem item = items.get(position);
        holder.background.setBackground(item.getBackground());
        holder.icon.setImageResource(item.getIconRes());
        // The count is hidden on every bind, so a recycled row never shows one either.
        holder.count.setVisibility(View.GONE);
        holder.name.setText(item.getNameRes());
        holder.name.setTypeface(typeface);
        return convertView;
    }

    /**
     * An immutable pairing of icon id, name string id and background drawable for one tile.
     */
    private class CategoryItem {

        private int iconRes;        //Icon resource
        private int nameRes;        //String resource for name
        private Drawable background;

        public CategoryItem(int iconRes, Drawable background, int nameRes) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.background = background;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        public Drawable getBackground() {
            return background;
        }
    }

    /**
     * The cached child views of one row, kept in the row's tag by getView.
     */
    private class CategoryHolder {

        ImageView icon;
        TextView name;
        TextView count;
        FrameLayout background;
    }
}
