/*
 * Feeds four fixed file categories to an AdapterView. Each row shows an icon on a circular
 * background, a name and a file count that arrives asynchronously. The constructor builds the
 * items once, and getView binds them by position. Each count is requested from the shared
 * FileTypeCounter using the row position. The count view is tagged with that position, so
 * loadCategoryCount's handler writes a result only if the view still shows the same position when
 * the count arrives.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileTypeCounter;
import com.obdarel.filemanager.utils.CommonUtils;

import java.util.ArrayList;

public class CategoryAdapter2 extends BaseAdapter {
    private ArrayList<CategoryItem> items;
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private FileTypeCounter manager;
    /**
     * The same typeface is applied to both the name and the count on every bind.
     */
    private Typeface typeface;// 设置字体

    public CategoryAdapter2(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.manager = FileTypeCounter.getInstance();
        this.typeface= CommonUtils.getRobotoMedium();
        this.resources = context.getResources();
        // Runs after context is assigned, because building the items needs context.getDrawable.
        loadCategories();
    }

    /**
     * Each item's background Drawable is created here once and reused by every row that later
     * binds that position.
     */
    private void loadCategories() {
        this.items = new ArrayList<CategoryAdapter2.CategoryItem>();
        this.items.ensureCapacity(4);

        // The order of these four adds fixes each item's position, and that position is the key
        // passed to countFilesAsync, so reordering them changes which count each category shows.
        this.items.add(new CategoryItem(R.drawable.ic_cat_documents,context.getDrawable(R.drawable.circular_doc_bg),R.string.safe_category_file));
        this.items.add(new CategoryItem(R.drawable.ic_cat_music,context.getDrawable(R.drawable.circular_audio_bg),R.string.category_audio));
        this.items.add(new CategoryItem(R.drawable.ic_cat_pictures,context.getDrawable(R.drawable.circular_picture_bg),R.string.category_pictures));
        this.items.add(new CategoryItem(R.drawable.ic_cat_videos,context.getDrawable(R.drawable.circular_video_bg), R.string.category_vedios));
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
        // The item list never changes after construction, so the position is a stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // Views are looked up only when a row is first inflated and are cached in the holder
        // stored as the row's tag.
        if (convertView == null) {
            holder = new CategoryViewHolder();    
            convertView = inflater.inflate(R.layout.category_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.category_img);
            holder.name = (TextView) convertView.findViewById(R.id.category_name);
            holder.count = (TextView) convertView.findViewById(R.id.category_count);
            holder.background=(FrameLayout) convertView.findViewById(R.id.safe_category_bac);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        CategoryItem item = items.get(position);
        
        holder.background.setBackground(item.getBackground());
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getNameRes());
        holder.name.setTypeface(typeface);
        holder.count.setTypeface(typeface);
        // Marks which position this count view currently shows. If a view bound to position 0 is
        // reused for position 2, its tag becomes "2", and the late result for 0 is dropped in
        // handleMessage.
        holder.count.setTag(String.valueOf(position));
        // A fresh count request starts on every bind, including repeated binds of the same
        // position.
        loadCategoryCount(holder.count, position);
        return convertView;
    }

    private void loadCategoryCount(final TextView countView, final int position) {
        // The no-argument Handler attaches to the calling thread's Looper, which is the UI thread
        // during getView, so the TextView is only touched there even if the callback fires on
        // another thread.
        final Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			String countTag = String.valueOf(position);
                Object tag = countView.getTag();
                if (countTag.equals(tag)) {
                    countView.setText((String)msg.obj);
                }
    		}
        };
        this.manager.countFilesAsync(position, this.context, new FileTypeCounter.ResultCallback(){
            @Override
            public void onResult(String result) {
            	// Only obj, the result string, is read by handleMessage; what and the two int
            	// arguments are not used.
            	Message msg = handler.obtainMessage(0, 1 , 1, result);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Holds the icon resource, background drawable and name resource for one category.
     */
    private class CategoryItem {
        private int iconRes;
        private int nameRes;
		private Drawable background;


        public Drawable getBackground() {
			return background;
		}

		public CategoryItem(int iconRes, Drawable background, int nameRes) {     
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.background = background;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getNameRes() {
            return this.nameRes;
        }
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private class CategoryViewHolder {
        ImageView icon;     
        TextView name;
        TextView count;
		private FrameLayout background;
    }
    
}
