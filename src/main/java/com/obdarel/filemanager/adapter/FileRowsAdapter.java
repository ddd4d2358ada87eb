/*
 * Subclasses fill rows and bind it. This class answers count and position lookups, keeps the mode
 * and the selection, and routes row taps to the subclass hooks. A subclass calls listenToClicks on
 * each holder it creates, so taps reach onRowClick and onRowLongClick with the holder's current
 * adapter position.
 */
package com.obdarel.filemanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdarel.filemanager.utils.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What FileAdapter and TitledFileAdapter share: the shown rows, the browse (1) or select (2) mode
 * with its selection, and a row's taps and long presses handed on with its position.
 */
public abstract class FileRowsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final List<FileInfo> rows = new ArrayList<FileInfo>();
    /**
     * LinkedHashSet drops duplicates and keeps the order of picking, so getSelectedFiles returns
     * files in the order they were selected.
     */
    protected final Set<FileInfo> selected = new LinkedHashSet<FileInfo>();
    protected int mode = 1;

    public FileInfo getItem(int position) {
        // Out-of-range positions, -1 included, give null instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public List<FileInfo> getFileList() {
        // Returns the live list itself, so a caller's edits change what the adapter shows.
        return rows;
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
        // Rebinds every row, since a subclass may draw rows differently per mode.
        notifyDataSetChanged();
    }

    public List<FileInfo> getSelectedFiles() {
        return new ArrayList<FileInfo>(selected);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /** Hands a tap on the row at position to the listener. */
    abstract void onRowClick(View view, int position);

    /** Hands a long press on the row at position to the listener; true when it was used. */
    abstract boolean onRowLongClick(View view, int position);

    /** The holder's row sends its taps and long presses on while it has a position. */
    void listenToClicks(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row moved since binding reports its
                // current place, and NO_POSITION during a pending layout change drops the tap.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onRowClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && onRowLongClick(v, holder.getAdapterPosition());
            }
        });
    }
}
