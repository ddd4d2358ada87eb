package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;

import java.util.Date;

/**
 * The file list or grid of a folder or category: one row per file of app.fileManager's shown
 * list, with its type icon (or its thumbnail), name, and date and size. Mode 1 browses, mode 2
 * selects (a row shows its check); the listener hears taps and long presses. Thumbnails wait
 * while the list is dragged and come once it rests.
 */
public class FileAdapter extends FileRowsAdapter<FileAdapter.FileHolder> {

    public interface OnFileItemListener {
        void onFileItemClick(View view, int position);

        boolean onFileItemLongClick(View view, int position);
    }

    private final Context context;
    private final FileDataManager dataManager;
    private final FileManagerApplication app = FileManagerApplication.getInstance();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean dragging;
    private OnFileItemListener listener;

    public FileAdapter(Context context, FileDataManager dataManager, RecyclerView recyclerView) {
        this.context = context;
        this.dataManager = dataManager;
        rows.addAll(dataManager.getShowFileList());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && dragging) {
                    dragging = false;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setListener(OnFileItemListener listener) {
        this.listener = listener;
    }

    /** Shows app.fileManager's shown list again; selected files that left it are dropped. */
    public void refreshData() {
        rows.clear();
        rows.addAll(dataManager.getShowFileList());
        selected.retainAll(rows);
        notifyDataSetChanged();
    }

    /** The list is being dragged: rows bound meanwhile make no thumbnails until it rests. */
    public void onDragStarted() {
        dragging = true;
    }

    public void toggleItem(int position) {
        FileInfo info = getItem(position);
        if (info != null) {
            setSelected(info, !selected.contains(info));
        }
    }

    public void setSelected(FileInfo info, boolean select) {
        if (select) {
            selected.add(info);
        } else {
            selected.remove(info);
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean all) {
        selected.clear();
        if (all) {
            selected.addAll(rows);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return !rows.isEmpty() && selected.size() == rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return CommonUtils.isGridMode(app) ? 1 : 0;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                viewType == 1 ? R.layout.file_adapter_grid_item : R.layout.file_adapter_item, parent, false);
        FileHolder holder = new FileHolder(view);
        listenToClicks(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        FileInfo info = rows.get(position);
        holder.name.setText(info.getFileName());
        if (holder.info != null) {
            String date = DateFormat.getDateFormat(context).format(new Date(info.getFileLastModifiedTime()))
                    + " " + DateFormat.getTimeFormat(context).format(new Date(info.getFileLastModifiedTime()));
            holder.info.setText(info.isDirectory() ? date
                    : date + "  " + Formatter.formatFileSize(context, info.getFileSize()));
        }
        bindIcon(context, holder.icon, info, !dragging);
        holder.check.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        holder.check.setSelected(selected.contains(info));
        holder.itemView.setActivated(selected.contains(info));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onFileItemClick(view, position);
        }
    }

    @Override
    boolean onRowLongClick(View view, int position) {
        return listener != null && listener.onFileItemLongClick(view, position);
    }

    /**
     * The file's type icon, then its thumbnail (a picture, a video frame, an apk's icon) when the
     * engine has or makes one; load false keeps to the icon and a thumbnail already made.
     */
    static void bindIcon(Context context, final ImageView icon, FileInfo info, boolean load) {
        ThumbnailManager thumbnails = ThumbnailManager.getInstance();
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(thumbnails.getIconResource(info, ThumbnailManager.iconMode));
        final String path = info.getFileAbsolutePath();
        icon.setTag(path);
        if (info.isDirectory() || path == null) {
            return;
        }
        Drawable cached = thumbnails.getCachedThumbnail(path);
        if (cached != null) {
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setImageDrawable(cached);
        } else if (load) {
            thumbnails.loadThumbnail(context, info, new ThumbnailManager.ThumbnailCallback() {
                @Override
                public void onThumbnailLoaded(final Drawable thumbnail) {
                    if (thumbnail == null) {
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // the row may show another file by now
                            if (path.equals(icon.getTag())) {
                                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                icon.setImageDrawable(thumbnail);
                            }
                        }
                    });
                }
            });
        }
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView info;
        final ImageView check;

        FileHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_item_icon);
            name = (TextView) view.findViewById(R.id.file_item_name);
            info = (TextView) view.findViewById(R.id.file_item_info);
            check = (ImageView) view.findViewById(R.id.file_item_check);
        }
    }
}
