/*
 * Binds the category tiles of a grid in a RecyclerView, showing at most getDisplayCount of the
 * categories that setCategories supplies. Each tile takes its icon, background and title from its
 * CategoryItem. Its count text comes either from the item or from FileCategoryStats'
 * categoryCounts list, chosen by that list's size and by whether privacy mode is supported. Clicks
 * pass the tile's current position to a CategoryClickListener, which also decides the display
 * count through isLandscape. getInstance shares one adapter per context.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.fragment.CategoryFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.CategoryViewHolder> {
    private Context context = null;
    private static MainCategoryAdapter sInstance = null;
    private LayoutInflater inflater;
    private List<CategoryFragment.CategoryItem> categories;
    /**
     * -1 means not chosen yet. getDisplayCount resolves it once and keeps it, so a later change of
     * orientation is not seen unless setDisplayCount is called.
     */
    private int displayCount = -1;
    /**
     * Tile limits: 6 in landscape, 8 otherwise and when no listener is set.
     */
    private int landscapeDisplayCount = 6;
    private int defaultDisplayCount = 8;

    private CategoryClickListener listener;

    /**
     * Set this before the first getItemCount call. Once the count has been resolved without a
     * listener it stays 8, even after a listener is set.
     */
    public void setListener(CategoryClickListener l) {
        listener = l;
    }

    /**
     * Shared instance for one screen: a new screen (another context) gets a new adapter, so the
     * grid never inflates through, or keeps the state of, a screen that is gone.
     */
    public static MainCategoryAdapter getInstance(Context context) {
        // Contexts are compared by identity.
        if (sInstance == null || sInstance.context != context) {
            sInstance = new MainCategoryAdapter(context);
        }

        return sInstance;
    }

    public MainCategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setDisplayCount(int count) {
        this.displayCount = count;
    }

    public int getDisplayCount() {
        //If the display count has not been set yet, pick it from the
        //orientation of the listener, or 8 when there is no listener
        if (displayCount == -1 && listener != null) {
            if(listener.isLandscape()) {
                displayCount = landscapeDisplayCount;
            } else {
                displayCount = defaultDisplayCount;
            }
        } else if(displayCount == -1 && listener == null) {
            displayCount = defaultDisplayCount;
        }
        return displayCount;
    }

    /**
     * Kept by reference and required before the first getItemCount, which reads its size without a
     * null check.
     */
    public void setCategories(ArrayList<CategoryFragment.CategoryItem> mItems) {
        this.categories = mItems;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(inflater.inflate(R.layout.main_new_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Without a listener, newly bound tiles get no click handler. The position is read at
        // click time so it stays current after moves.
        if(listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });
        }
        CategoryFragment.CategoryItem item = categories.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.background.setBackground(item.getBackground());
        holder.name.setText(item.getTitle());
        try {
            // Special items hide the count view; the text below is still set on it.
            holder.count.setVisibility(item.isSpecial() ? View.GONE : View.VISIBLE);
            holder.count.setTag(String.valueOf(position));
            // Position 8 never gets a count here and keeps its previous text. For other positions
            // with item text, the item's text is used when the stats list is short: under 11
            // entries with privacy mode supported, under 9 otherwise. With 9 entries and no
            // privacy mode, 9 < 9 fails, so the text comes from categoryCounts.get(position).
            if (item.getCountText() != null && position != 8) {
                boolean isPrivacy = CommonUtils.isSupportPrivacyMode(context);
                if (isPrivacy) {
                    if (FileCategoryStats.getInstance(context).categoryCounts.size() < 10+1) {
                        holder.count.setText(String.valueOf(item.getCountText()));
                        return;
                    }
                }
                if (FileCategoryStats.getInstance(context).categoryCounts.size() < 8+1) {
                    holder.count.setText(String.valueOf(item.getCountText()));
                    return;
                }
            }
            // Positions beyond the stats list are left unchanged.
            if (position != 8 && position < FileCategoryStats.getInstance(context).categoryCounts.size()) {
                holder.count.setText(FileCategoryStats.getInstance(context).categoryCounts.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Eight allowed tiles with five categories give 5 items; with twelve categories they give
        // 8.
        return Math.min(getDisplayCount(), categories.size());
    }

    /** All tiles are bound again (after counts or the display count changed). */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public interface CategoryClickListener {
        public abstract void onItemClick(View view, int pos);
        public abstract boolean isLandscape();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView count;
        FrameLayout background;
        LinearLayout messageBackground;
        ImageView newPhotoIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.category_img);
            name = (TextView) itemView.findViewById(R.id.category_name);
            count = (TextView) itemView.findViewById(R.id.category_count);
            background = (FrameLayout) itemView.findViewById(R.id.main_item_bac);
            messageBackground = (LinearLayout) itemView.findViewById(R.id.main_item_mes_bac);
            newPhotoIcon = (ImageView) itemView.findViewById(R.id.iv_new_photo);
        }
    }
}
