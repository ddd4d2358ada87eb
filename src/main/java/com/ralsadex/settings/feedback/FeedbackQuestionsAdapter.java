/*
 * An expandable-list adapter in which each group row shows a title string and its children are the
 * strings in the matching inner list. Group and child rows are inflated once and then reused
 * through view holders stored in the row's tag. The arrow image is swapped according to the
 * expanded state.
 */
package com.ralsadex.settings.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.settings.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackQuestionsAdapter extends BaseExpandableListAdapter {

    /**
     * Starts empty so that counts are 0 before setData is called.
     */
    private List<String> groupTitles = new ArrayList<String>();
    private List<List<String>> childItems = new ArrayList<List<String>>();
    private LayoutInflater inflater;

    public FeedbackQuestionsAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores both lists as given and does not notify the list, so callers set data before
     * attaching the adapter, as HotQuestionsActivity does.
     */
    public void setData(List<String> groupTitles, List<List<String>> childItems) {
        this.groupTitles = groupTitles;
        this.childItems = childItems;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        // Guards against a shorter child list: with 3 titles and 2 inner lists, group 2 reports 0
        // children instead of throwing.
        if (groupPosition < childItems.size()) {
            size = childItems.get(groupPosition).size();
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no bounds check; it is only reached for positions the
        // counts allow.
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GroupViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.expand_listview, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_question);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.img_expand);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(groupTitles.get(groupPosition));
        // The arrow is set on every bind because a recycled row may come from a group in the other
        // state.
        if (isExpanded) {
            holder.arrowView.setBackgroundResource(R.drawable.ic_arrow_open);
        } else {
            holder.arrowView.setBackgroundResource(R.drawable.ic_arrow);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.expand_listview_child, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.expand_item_tv);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.textView.setText(childItems.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means child rows are not selectable.
        return false;
    }

    private static class GroupViewHolder {
        TextView titleView;
        ImageView arrowView;
    }

    private static class ChildViewHolder {
        TextView textView;
    }
}
