/*
 * Turns the data manager's shown files into one flat list where date title rows sit before their
 * pictures, so a single RecyclerView can show both view types. buildRows runs at construction and
 * on every refreshData. It sorts newest first and starts a new title whenever the year-month(-day)
 * key changes. The selection survives a rebuild only for files still present. Positions given to
 * the listener and to toggleItem count title rows too.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.FileDataManager;
import com.obdarel.filemanager.utils.FileInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The pictures category's grid: app.fileManager's shown files newest first, under a title row for
 * each day they were taken (each month when app.pictureGroupMode is "pictures_month"). A title
 * row spans the whole grid; the host's grid gives it the full width. Mode 1 browses, mode 2
 * selects; the listener hears taps and long presses on pictures. The loading bar hides once the
 * rows are built.
 */
public class TitledFileAdapter extends FileRowsAdapter<RecyclerView.ViewHolder> {

    public interface ModeChangeListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    private final Context context;
    private final FileDataManager dataManager;
    private final LinearLayout loadingLayout;
    /**
     * Number of picture rows, titles excluded; isAllSelected compares the selection size against
     * it.
     */
    private int fileCount;
    private ModeChangeListener listener;

    public TitledFileAdapter(Context context, FileDataManager dataManager, RecyclerView recyclerView,
            LinearLayout loadingLayout) {
        this.context = context;
        this.dataManager = dataManager;
        this.loadingLayout = loadingLayout;
        buildRows();
    }

    public void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    /** Builds the rows again from app.fileManager's shown list and hides the loading bar. */
    public void refreshData() {
        buildRows();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    private void buildRows() {
        List<FileInfo> files = dataManager.getShowFileList();
        // Sorts the list the data manager returned in place, newest modification time first, so
        // files of one group sit together and a single pass can group them.
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return Long.compare(b.getFileLastModifiedTime(), a.getFileLastModifiedTime());
            }
        });
        boolean byMonth = "pictures_month".equals(FileManagerApplication.getInstance().pictureGroupMode);
        rows.clear();
        String lastKey = null;
        Calendar day = Calendar.getInstance();
        for (FileInfo file : files) {
            day.setTimeInMillis(file.getFileLastModifiedTime());
            // The key only tells groups apart and is never shown. Example: day 5 of the third
            // month of year Y gives "Y-2-5" by day or "Y-2" by month, since Calendar months start
            // at 0.
            String key = day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH)
                    + (byMonth ? "" : "-" + day.get(Calendar.DAY_OF_MONTH));
            if (!key.equals(lastKey)) {
                // A title is a FileInfo with no path that carries only its heading text;
                // toggleItem, setAllSelected and fileCount all skip it.
                FileInfo title = new FileInfo(null, false, null, null);
                title.setFileIsTitle(true);
                Date date = new Date(file.getFileLastModifiedTime());
                title.setContentTitle(byMonth ? DateFormat.format("MMMM yyyy", date).toString()
                        : DateFormat.getLongDateFormat(context).format(date));
                rows.add(title);
                lastKey = key;
            }
            rows.add(file);
        }
        fileCount = files.size();
        // Drops picks that are no longer shown, so the remaining ones stay checked after a
        // refresh.
        selected.retainAll(files);
    }

    public void toggleItem(int position) {
        FileInfo info = getItem(position);
        // Title rows and out-of-range positions are ignored; a picture flips between selected and
        // not.
        if (info != null && !info.getFileIsTitle()) {
            if (!selected.remove(info)) {
                selected.add(info);
            }
            notifyItemChanged(position);
        }
    }

    /** Back to browsing with nothing selected. */
    public void resetState() {
        setMode(1);
    }

    public void setAllSelected(boolean all) {
        selected.clear();
        if (all) {
            for (FileInfo row : rows) {
                if (!row.getFileIsTitle()) {
                    selected.add(row);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // With zero pictures the empty selection would match the count, so that case is excluded.
        return fileCount > 0 && selected.size() == fileCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a title and 2 a picture; onCreateViewHolder and onBindViewHolder rely on the
        // same split.
        return rows.get(position).getFileIsTitle() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            // Title holders get no click listeners, so taps on headings never reach the listener.
            return new TitleHolder(inflater.inflate(R.layout.titled_file_title, parent, false));
        }
        PictureHolder holder = new PictureHolder(inflater.inflate(R.layout.titled_file_item, parent, false));
        listenToClicks(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileInfo row = rows.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(row.getContentTitle());
        } else {
            PictureHolder picture = (PictureHolder) holder;
            FileAdapter.bindIcon(context, picture.image, row, true);
            // Both the check's visibility and its state are set on every bind, so a recycled
            // holder never keeps an old mark.
            picture.check.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            picture.check.setSelected(selected.contains(row));
        }
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    boolean onRowLongClick(View view, int position) {
        return listener != null && listener.onItemLongClick(view, position);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.titled_file_title);
        }
    }

    static class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;

        PictureHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.titled_file_image);
            check = (ImageView) view.findViewById(R.id.titled_file_check);
        }
    }
}
