/*
 * Shows the files of a FileDataManager in a ListView, one row per entry of a list copied from the
 * manager at construction and again on each refresh. A row is bound in three steps: first the
 * name, then date and size according to a stored preference and the application mode, then the
 * icon. For the icon, a type icon is set at once and is replaced by a cached thumbnail or by one
 * that ThumbnailManager loads later. Each row's views are tagged with the file's path, so a
 * thumbnail that arrives after the row was reused for another file is dropped. The icon's alpha
 * marks hidden files, and files the manager contains while its mode is 1.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.view.ItemViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    /**
     * Created on the first bindDateAndSize call and kept afterwards, so a later change of the
     * system date format is not picked up by this adapter.
     */
    private SimpleDateFormat dateFormat;
    protected final Context context;
    protected final FileDataManager dataManager;

    /**
     * A snapshot, not a live view of the manager: its changes appear only after refresh() and a
     * notifyDataSetChanged call by the caller.
     */
    protected final List<FileInfo> items = new ArrayList<>();
    protected ThumbnailManager thumbnailManager;

    protected FileManagerApplication app = FileManagerApplication.getInstance();

    private ListView listView;
    protected List<FileInfo> filteredFiles = new ArrayList<>();
    protected List<FileInfo> selectedFiles = new ArrayList<>();
    
    public FileListAdapter(Context context, FileDataManager dataManager,
            ListView listView) {
        this.dataManager = dataManager;
        // A null manager gives an empty list here, but refresh and loadIcon call the manager
        // without a check, so both need it to be non-null.
        if (dataManager != null) {
            items.addAll(dataManager.getFileList());
        }
        this.context = context;
        thumbnailManager = ThumbnailManager.getInstance();
        this.listView = listView;
    }

    /**
     * Replaces the snapshot without notifying the view; the caller must call notifyDataSetChanged
     * itself.
     */
    public void refresh() {
        items.clear();
        items.addAll(dataManager.getFileList());        
    }

    /**
     * Matches through FileInfo.equals and returns -1 when the file is not in the snapshot.
     */
    public int indexOfFile(FileInfo file) {
        return items.indexOf(file);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFileAt(position);
    }

    /**
     * Returns null for a position at or past the end instead of throwing; a negative position
     * still throws from the list.
     */
    public FileInfo getFileAt(int position) {
        FileInfo fileInfo = null;
        if (position < items.size()) {
            fileInfo = items.get(position);
        }
        return fileInfo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.file_list_item, null);
                    holder = new ItemViewHolder(
                            (TextView) convertView.findViewById(R.id.edit_adapter_name),
                            (TextView) convertView.findViewById(R.id.edit_adapter_time),
                            (TextView) convertView.findViewById(R.id.edit_adapter_size),
                            (ImageView) convertView.findViewById(R.id.edit_adapter_img),
                            (ImageView) convertView.findViewById(R.id.edit_moreMenu),
                            (TextView) convertView.findViewById(R.id.search_line)
                            );
            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // f is null only for a position past the end, and then the row is returned without being
        // bound.
        final FileInfo f = getFileAt(position);

        if (f != null) {
            convertView.setBackground(context.getResources()
                    .getDrawable(R.drawable.list_corners_bg));
            bindName(holder.getTitleView(), f);
            TextView size = holder.getValueView();
            final ImageView icon = holder.getIconView();
            String path = f.getFileAbsolutePath();
            // These path-based tags let the thumbnail handler check that the row still shows the
            // same file when the image arrives.
            icon.setTag("icon"+path);
            size.setTag("size"+path);
            // Statuses 1 and 2 bind the same way. Any other value leaves the action icon, the
            // footer and the date and size text as they were, which on a recycled row means the
            // state of the file shown before.
            switch(SharedPreferenceUtils.getPrefsStatus(context)){
            case 1:
                holder.getActionIcon().setVisibility(View.GONE);
                holder.getFooterText().setVisibility(View.VISIBLE);
                bindDateAndSize(holder.getSubtitleView(), holder.getValueView(), f);
                break;
            case 2:
                holder.getActionIcon().setVisibility(View.GONE);
                holder.getFooterText().setVisibility(View.VISIBLE);
                bindDateAndSize(holder.getSubtitleView(), holder.getValueView(), f);
                break;
            }

            loadIcon(position, holder, f,ThumbnailManager.iconMode);
        }

        return convertView;
    }

    /**
     * The type icon is set first with CENTER scaling so the row shows something while a thumbnail
     * is pending. A cached thumbnail replaces it at once with CENTER_CROP, and otherwise
     * loadThumbnail swaps it in later.
     */
    private void loadIcon(int position, ItemViewHolder holder, FileInfo fi, int mode) {
        int iconResource = thumbnailManager.getIconResource(fi, mode);
        final String path = fi.getFileAbsolutePath();       
        holder.getIconView().setScaleType(ImageView.ScaleType.CENTER);
        holder.getIconView().setImageResource(iconResource);

        // With an empty path only the type icon is set, and the alpha is left as the recycled row
        // had it.
        if (!TextUtils.isEmpty(path)) {
            Drawable cachedDrawable = thumbnailManager.getCachedThumbnail(path);
            if (cachedDrawable != null) {
                holder.getIconView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getIconView().setImageDrawable(cachedDrawable);
            } else {
                loadThumbnail(fi, holder);
            }

            // The alpha is set in every branch because rows are reused. Hidden files get 0.3;
            // files the manager contains while its mode is 1 get 0.6; all others get 1.
            if (fi.isHideFile()) {
                holder.getIconView().setAlpha(0.3f);
            } else {
                if (dataManager.getMode() != 1
                        || !dataManager.contains(fi)) {
                    holder.getIconView().setAlpha(1f);
                } else {
                    holder.getIconView().setAlpha(0.6f);
                }
            }
        }
    }

    protected void loadThumbnail(final FileInfo info,
            ItemViewHolder holder) {
        // The Handler is bound to the thread that calls getView, so handleMessage updates the
        // ImageView on that thread, wherever the ThumbnailManager callback runs.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                ImageView iconView = holder.getIconView();
                if (iconView != null) {
                    boolean isLoadThumbnail = false;
                    // Suppose the row first showed /a.jpg and was then reused for /b.jpg. Its tag
                    // is now "icon/b.jpg", the /a.jpg thumbnail's check against "icon/a.jpg"
                    // fails, and that image is dropped.
                    if(iconView.getTag().equals("icon"+info.getFileAbsolutePath())){
                        isLoadThumbnail = true;
                    }else {
                        isLoadThumbnail = false;
                    }
                    if(isLoadThumbnail){
                        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iconView.setImageDrawable((Drawable)msg.obj);
                    }
                }
            }

        };

        thumbnailManager.loadThumbnail(context, info, new ThumbnailManager.ThumbnailCallback() {

            @Override
            public void onThumbnailLoaded(Drawable thumbnail) {
                // No message is sent for a null thumbnail, so the row keeps its type icon.
                if (thumbnail != null) {
                    // Only msg.obj, the drawable, is read by the handler; the what, arg1 and arg2
                    // values are not used.
                    Message msg = handler.obtainMessage(0, 1, 1, thumbnail);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void bindDateAndSize(TextView time, TextView size, FileInfo info) {
        // Show the file's modification time, or the current time when it is not set
        boolean isDirectory = info.isDirectory();

        long dateLong = info.getFileLastModifiedTime();
        // A modification time of 0 is treated as unknown and the current time is shown instead.
        if (dateLong == 0)
            dateLong = System.currentTimeMillis();
        if (dateFormat == null) {
            try {
                // " HH:mm" is appended to the system date pattern, so "dd/MM/yyyy" becomes
                // "dd/MM/yyyy HH:mm". An empty setting falls back to "yyyy-MM-dd HH:mm". An
                // invalid pattern throws inside the try block, which leaves dateFormat null, so
                // the time text is not set and the next call tries again.
                String datePattern = Settings.System.getString(context.getContentResolver(),Settings.System.DATE_FORMAT);
                if(TextUtils.isEmpty(datePattern)){
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }else{
                    dateFormat = new SimpleDateFormat(datePattern+" HH:mm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dateFormat != null) {
            String formatStr = dateFormat.format(new Date(dateLong)).toString();
            time.setText(formatStr);
        }

        // A file shows only its time when the application mode is 1, and only its size otherwise.
        // A directory always shows its time and never a size.
        if (!isDirectory) {
			if(app.mode == 1){
				size.setVisibility(View.GONE);
				time.setVisibility(View.VISIBLE);
			}else{
				size.setVisibility(View.VISIBLE);
				time.setVisibility(View.GONE);
				size.setText(info.getFileSizeStr());
			}
        } else {
            size.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
        }
    }

    protected void bindName(TextView title, FileInfo info) {
        if (info.isDirectory() && !StorageManager2.getInstance().isStoragePath(info.getFileAbsolutePath())) {
            title.setText(info.getShowName());
        } else {
            title.setText(info.getShowName());
        }
    }
}
