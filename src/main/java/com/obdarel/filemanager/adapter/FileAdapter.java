package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The file list or grid of a folder or category: one row per file of app.fileManager's shown
 * list, with its type icon (a picture or video shows itself), name, and date and size. Mode 1
 * browses, mode 2 selects (a row shows its check); the listener hears taps and long presses.
 * Picture loads pause while the list is dragged and go on once it rests.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {

    public interface OnFileItemListener {
        void onFileItemClick(View view, int position);

        boolean onFileItemLongClick(View view, int position);
    }

    private final Context context;
    private final FileDataManager dataManager;
    private final FileManagerApplication app = FileManagerApplication.getInstance();
    private final List<FileInfo> items = new ArrayList<FileInfo>();
    private final Set<FileInfo> selected = new LinkedHashSet<FileInfo>();
    private int mode = 1;
    private OnFileItemListener listener;

    public FileAdapter(Context context, FileDataManager dataManager, RecyclerView recyclerView) {
        this.context = context;
        this.dataManager = dataManager;
        items.addAll(dataManager.getShowFileList());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(FileAdapter.this.context).resumeRequests();
                }
            }
        });
    }

    public void setListener(OnFileItemListener listener) {
        this.listener = listener;
    }

    /** Shows app.fileManager's shown list again; selected files that left it are dropped. */
    public void refreshData() {
        items.clear();
        items.addAll(dataManager.getShowFileList());
        selected.retainAll(items);
        notifyDataSetChanged();
    }

    /** The list is being dragged: picture loads wait until it rests. */
    public void onDragStarted() {
        Glide.with(context).pauseRequests();
    }

    public FileInfo getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<FileInfo> getFileList() {
        return items;
    }

    public boolean isMode(int mode) {
        return this.mode == mode;
    }

    /** Leaving the select mode drops the selection. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode != 2) {
            selected.clear();
        }
        notifyDataSetChanged();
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
            selected.addAll(items);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return !items.isEmpty() && selected.size() == items.size();
    }

    public List<FileInfo> getSelectedFiles() {
        return new ArrayList<FileInfo>(selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return CommonUtils.isGridMode(app) ? 1 : 0;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                viewType == 1 ? R.layout.file_adapter_grid_item : R.layout.file_adapter_item, parent, false);
        final FileHolder holder = new FileHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onFileItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && listener.onFileItemLongClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        FileInfo info = items.get(position);
        holder.name.setText(info.getFileName());
        if (holder.info != null) {
            String date = DateFormat.getDateFormat(context).format(new Date(info.getFileLastModifiedTime()))
                    + " " + DateFormat.getTimeFormat(context).format(new Date(info.getFileLastModifiedTime()));
            holder.info.setText(info.isDirectory() ? date
                    : date + "  " + Formatter.formatFileSize(context, info.getFileSize()));
        }
        bindIcon(context, holder.icon, info);
        holder.check.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        holder.check.setSelected(selected.contains(info));
        holder.itemView.setActivated(selected.contains(info));
    }

    /** The file's type icon; a picture or video loads its own picture over it. */
    static void bindIcon(Context context, ImageView icon, FileInfo info) {
        String mime = info.getMime();
        int res = info.isDirectory() ? R.drawable.list_ic_folder
                : mime == null ? R.drawable.list_ic_file
                : mime.startsWith("image/") ? R.drawable.list_ic_image
                : mime.startsWith("video/") ? R.drawable.list_ic_video
                : mime.startsWith("audio/") ? R.drawable.list_ic_audio
                : mime.equals("application/vnd.android.package-archive") ? R.drawable.list_ic_apk
                : mime.contains("zip") || mime.contains("rar") || mime.contains("7z") || mime.contains("tar")
                ? R.drawable.list_ic_archive : R.drawable.list_ic_doc;
        if (res == R.drawable.list_ic_image || res == R.drawable.list_ic_video) {
            Glide.with(context).load(info.getFile()).centerCrop().placeholder(res).error(res).into(icon);
        } else {
            Glide.clear(icon);
            icon.setImageResource(res);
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
