/*
 * Shows a path as a horizontal row of segment labels in a RecyclerView, one item per array
 * element. The first segment is hidden, middle segments are dimmed, and the last segment is fully
 * opaque. A tap reports the segment's index to a PathClickListener. Callers replace the array with
 * setPathSegments and then call scrollToEnd, which rebinds every item and scrolls to the last one.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.LogUtils;

public class PathBarAdapter extends RecyclerView.Adapter<PathBarAdapter.PathViewHolder> {
    private Context context;
    private String[] pathSegments;
    private PathClickListener listener;
    private LayoutInflater inflater;

    public void setListener(PathClickListener l) {
        listener = l;
    }

    public PathBarAdapter(Context context, String[] segments) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.pathSegments = segments;
    }

    /**
     * Sends no notify; scrollToEnd does that after the swap.
     */
    public void setPathSegments(String[] segments) {
        this.pathSegments = segments;
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PathViewHolder(inflater.inflate(R.layout.horizontallist_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, final int position) {
        if (listener != null) {
            // The index is fixed when the item is bound, so after a new array every item must be
            // rebound, as scrollToEnd does, for taps to report current indices.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPathClick(position);
                }
            });
        }
        // toUpperCase() uses the default locale. With ["root", "a", "b"], "root" is hidden, "A" is
        // shown at 0.5 alpha and "B" at full alpha.
        holder.label.setText(pathSegments[position].toUpperCase());
        if (position == 0) {
            holder.label.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
        } else if (position != pathSegments.length - 1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setAlpha(0.5f);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setAlpha(1f);
        }
    }

    public void scrollToEnd(RecyclerView recyclerView) {
        notifyDataSetChanged();
        if (recyclerView != null) {
            try {
                // A failure while scrolling is logged instead of thrown, so the rebind above still
                // takes effect.
                recyclerView.smoothScrollToPosition(getItemCount() - 1);
            } catch (Exception e) {
                LogUtils.e("PathBarAdapter",
                        "Exception occured when smoothScrollToPosition():", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The array must be non-null, because its length is read directly.
        return pathSegments.length;
    }

    public class PathViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;

        public PathViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.horizontallist_item_path);
            this.icon = (ImageView) itemView.findViewById(R.id.horizontallist_item_icon);

        }
    }

    public interface PathClickListener {
        public abstract void onPathClick(int position);
    }
}
