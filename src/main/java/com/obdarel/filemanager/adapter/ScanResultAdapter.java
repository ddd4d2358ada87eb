/*
 * Shows a scanned file list in a RecyclerView, and draws each row according to the global
 * FileManagerApplication.scanResultMode read at bind time. Two selection sets are kept.
 * selectedItems holds multi-select state changed through toggleItem, setItemChecked and
 * setAllChecked. currentSelection holds the single highlighted row set by selectSingle. Clicks and
 * long clicks reach an ItemClickListener with the holder's current adapter position. Icons start
 * as a ThumbnailManager resource and are replaced by a cached or asynchronously loaded thumbnail;
 * the ImageView's path tag makes late results for rebound rows get dropped. getItemCount reads
 * list directly, so setFiles must supply a list before the adapter is queried.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ScanResultViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ThumbnailManager thumbnailManager;
    /**
     * Set by reference in setFiles. Both selection lists hold FileInfo objects from it and match
     * them with contains, indexOf and remove.
     */
    List<FileInfo> list;
    /**
     * 多选模式开启时保存的选中对象
     */
    protected List<FileInfo> selectedItems = new ArrayList<FileInfo>();
    /**
     * While null, bindItem attaches no click or long-click handlers.
     */
    private ScanResultAdapter.ItemClickListener listener;
    /**
     * 选中对象集合
     */
    protected List<FileInfo> currentSelection = new ArrayList<FileInfo>();
    @Override
    public void onBindViewHolder(ScanResultViewHolder scanResultViewHolder, int position) {
        bindItem(scanResultViewHolder, position);
    }

    @Override
    public ScanResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemView(viewGroup, viewType);
    }

    public ScanResultAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // list stays null until setFiles is called.
        this.thumbnailManager =  ThumbnailManager.getInstance();
    }
    /**
     * Replaces any previous highlight. The highlight only survives binding in scanResultMode 16,
     * because the other handled modes clear it.
     */
    public void selectSingle(FileInfo fi) {
        // No notify call is made here, so the highlight appears only when rows are next bound.
        this.currentSelection.clear();
        this.currentSelection.add(fi);
    }
    /**
     * 用于clear选中对象
     */
    public void clearCurrentSelection() {
        this.currentSelection.clear();
    }
    public void setFiles(List<FileInfo> result){
        // Does not notify the view and leaves selectedItems and currentSelection as they are.
        this.list =result;
    }

    /**
     * @return 返回选中对象在列表中的位置需要遍历
     */
    public int findSelectedPosition() {
        // If currentSelection is empty, get(0) throws, the exception is printed and 0 is returned.
        // If the selected item is not in list, indexOf gives -1.
        int position = 0;
        try {
            position = this.list.indexOf(currentSelection.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    public void setListener(ScanResultAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    public ScanResultViewHolder createItemView(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView's layout params apply
        // to the row.
        View itemView = this.inflater.inflate(R.layout.scan_result_item, parent, false);
        return new ScanResultViewHolder(itemView);
    }

    public void bindItem(final ScanResultViewHolder holder, int position) {
        FileInfo item = null;
        // An out-of-range position or a null list is printed and the row keeps whatever it showed
        // before.
        try {
            item = this.list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The listeners capture the holder rather than the bound position, so getAdapterPosition
        // reports where the row is at click time, even after items have moved.
        if (listener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {//单击事件
                @Override
                public void onClick(View v) {
                    // Dropping the highlight here does not refresh the view; the background
                    // changes only when rows are rebound.
                    currentSelection.clear();
                    int position=holder.getAdapterPosition();
                    listener.onItemClick(position);
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {//长按事件
                @Override
                public boolean onLongClick(View v) {
                    // Long press is consumed in every mode but forwarded only in scanResultMode 1.
                    if (FileManagerApplication.getInstance().scanResultMode == 1) {
                        int position=holder.getAdapterPosition();
                        listener.onItemLongClick(position);
                    }
                    return true;
                }
            });
        }
        // The icon is set before the text and the mode-specific fields.
        loadIcon(holder.icon, item);
        holder.title.setText(item.getShowName());
        // show either the top divider or the bottom divider
        if(item.getCanShowTop()){
            holder.notLine.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        }else{
            holder.notLine.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
        // Only modes 1, 2, 16 and 19 are handled; any other value skips this block, and the
        // selector and size text stay as previously bound.
        switch (FileManagerApplication.getInstance().scanResultMode) {
            case 1:
                currentSelection.clear();
                holder.selector.setVisibility(View.GONE);
                // The size line is the formatted file size, " • ", and then the parent folder
                // path.
                holder.size.setText(FileUtils.sizeToStringPointTwo(context, item.getFileSize())+ " • " + item.getFileParentPath());
                break;
            case 2:
                currentSelection.clear();
                holder.selector.setVisibility(View.VISIBLE);
                // In mode 2 the selector is shown, with the pressed radio drawable for items in
                // selectedItems and the normal one otherwise.
                if(selectedItems.contains(item)){
                    holder.selector.setImageResource(R.drawable.ic_radio_off_pressed);
                }else{
                    holder.selector.setImageResource(R.drawable.ic_radio_off_normal);
                }
                holder.size.setText(FileUtils.sizeToStringPointTwo(context, item.getFileSize())+ " • " + item.getFileParentPath());
                break;
            case 16:
                holder.selector.setVisibility(View.GONE);
                // Directories show their folder count through main_folder_items instead of a byte
                // size.
                if (item.isDirectory()) {
                    holder.size.setText(context.getResources().getString(
                            R.string.main_folder_items, "" + item.getFolderCount())+ " • " + item.getFileParentPath());
                } else {
                    holder.size.setText(FileUtils.sizeToStringPointTwo(context, item.getFileSize())+ " • " + item.getFileParentPath());
                }
                break;
            case 19:
                currentSelection.clear();
                holder.selector.setVisibility(View.GONE);
                if (item.isDirectory()) {
                    holder.size.setText(context.getResources().getString(
                            R.string.main_folder_items, "" + item.getFolderCount())+ " • " + item.getFileParentPath());
                } else {
                    holder.size.setText(FileUtils.sizeToStringPointTwo(context, item.getFileSize())+ " • " + item.getFileParentPath());
                }
                break;
        }

        // A highlighted row gets the highlight color; every other row is reset to white so
        // recycled rows lose an old highlight.
        if (currentSelection.size() > 0 && currentSelection.contains(item)) {
            holder.topContainer.setBackgroundColor(context.getResources().getColor(
                    R.color.gird_item_name_bg));
        } else {
            holder.topContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }
    private void loadIcon(ImageView imageView, FileInfo file) {
        // The default icon resource is looked up first and serves as the placeholder when no
        // cached thumbnail exists.
        int iconResource = this.thumbnailManager.getIconResource(file, ThumbnailManager.DEFAULT_MODE);
        String path = file.getFileAbsolutePath();
        if (imageView != null) {
            imageView.setTag(path); // a thumbnail still loading for an earlier file checks it
        }
        Drawable cachedImage = this.thumbnailManager.getCachedThumbnail(path);
        // A cached thumbnail is applied only when the file has a MIME type, and then the view's
        // background is cleared.
        if (cachedImage != null && imageView != null) {
            if (file.getMime() != null) {
                imageView.setImageDrawable(cachedImage);
                imageView.setBackground(null);
            }
        } else {
            if (imageView != null) {
                // The request starts before the placeholder is set. This is safe because the
                // handler delivers its result through the message queue, after this bind returns,
                // so the placeholder cannot overwrite a thumbnail.
                loadThumbnail(imageView, file);
                imageView.setImageResource(iconResource);
            }
        }

    }

    // load thumbnail resources
    protected void loadThumbnail(final ImageView icon, final FileInfo item) {
        // Created during binding on the UI thread, so handleMessage sets the drawable there
        // whatever thread the callback uses.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // the row may show another file by now
                if (icon != null && item.getFileAbsolutePath().equals(icon.getTag())) {
                    icon.setImageDrawable((Drawable) msg.obj);
                }
            }
        };
        this.thumbnailManager.loadThumbnail(context, item, new ThumbnailManager.ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(Drawable image) {
                // A null thumbnail is ignored and the placeholder icon stays.
                if (image != null) {
                    Message msg = handler.obtainMessage(0, 1, 1, image);
                    handler.sendMessage(msg);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * bindItem does not read the boolean returned by onItemLongClick.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);

    }

    /**
     * Looks up every row view once when the holder is created.
     */
    public class ScanResultViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView  icon;
        RelativeLayout topContainer;
        TextView title;
        TextView size;
        ImageView selector;
        View line;
        View notLine;

        public ScanResultViewHolder(View view) {
            super(view);
            this.container = (RelativeLayout) view.findViewById(R.id.scan_result_rlitem);
            this.topContainer=(RelativeLayout) view.findViewById(R.id.item_top);
            this.icon = (ImageView) view.findViewById(R.id.scan_result_icon);
            this.title = (TextView) view.findViewById(R.id.scan_result_title);
            this.size = (TextView) view.findViewById(R.id.scan_result_size);
            this.selector = (ImageView) view.findViewById(R.id.scan_result_seletor);
            this.line = view.findViewById(R.id.scan_result_line);
            this.notLine= view.findViewById(R.id.scan_result_notline);

        }
    }

    /**
     * 提供给外面使用，获取选中对象的数据链表
     * 
     * @return 被选中对象的信息 一个等同于选中列表的新列表
     */
    public List<FileInfo> getSelectedItems() {
        // A CopyOnWriteArrayList lets the caller remove entries while iterating, without touching
        // selectedItems.
        List<FileInfo> itemCopy = new CopyOnWriteArrayList<FileInfo>();
        itemCopy.addAll(selectedItems);
        return itemCopy;
    }

    /**
     * 提供给外部使用，用于处理多选模式时对selectedItems的改变
     * 选中时若不存在则添加到列表，否则从列表中删除
     * 
     * @param position
     *            列表中的位置
     * @param isChecked
     *            是否被选中
     */
    public void setItemChecked(int position, boolean isChecked) {
        // Only the upper bound is checked; a position at or past the list size does nothing and
        // triggers no refresh.
        if (position < this.list.size()) {// 防止越界
            FileInfo item = this.list.get(position);
            if (isChecked) {
                // The contains check keeps an item from being added twice.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            } else {
                selectedItems.remove(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 根据位置返回fileinfo
     */
    public FileInfo getFileInfo(int position) {
        // Returns null for a position at or past the end of list.
        return position < this.list.size() ? this.list.get(position) : null;
    }

    /**
     * 用于实现选中改变时，全选或者取消全选
     */
    public void setAllChecked(boolean isSelect) {
        selectedItems.clear();
        if (isSelect) {
            // Selects every entry currently in list; a FileInfo that appears twice in list is
            // added twice.
            selectedItems.addAll(this.list);
        }
        notifyDataSetChanged();
    }

    /**
     * 获得已经被选中的项的数量，提供给外部调用
     */
    public long getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * 用于提供给外部调用，更新被选中项的数据
     */
    public void toggleItem(int position) {
        // Unlike setItemChecked, no bounds check is made, so an invalid position throws from
        // list.get.
        FileInfo fi = this.list.get(position);
        if (!selectedItems.contains(fi)) {
            selectedItems.add(fi);
        } else {
            // 移除已经在选中列表的项目
            selectedItems.remove(fi);
        }
        notifyDataSetChanged();
    }

    /**
     * 提供给外部调用；判断是否所有项被选中
     */
    public boolean isAllSelected() {
        // An empty list never counts as fully selected. Only sizes are compared: with 3 items and
        // 3 selected, the result is true.
        return list.size() > 0 && list.size() == selectedItems.size();
    }

    /**
     * 提供给外部调用，清空被选中的项
     */
    public void clearSelected() {
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
