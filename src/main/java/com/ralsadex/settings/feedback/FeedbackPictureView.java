/*
 * Builds a horizontal row that always ends with one "add" item. createPictureItem inflates a
 * picture item that keeps its path as the tag, addPictureItem inserts it before the add item, and
 * clearPictures resets the row to the add item alone. The add item's click listener is set from
 * outside, so the hosting screen decides what tapping it does.
 */
package com.ralsadex.settings.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.settings.R;

/**
 * Row of the pictures attached to the feedback, ending in an "add" item that opens the gallery.
 */
public class FeedbackPictureView extends LinearLayout {
    private final View addItem;

    public FeedbackPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflated without attaching so it can be kept in a field and added explicitly. Later
        // inserts look up its current index.
        addItem = LayoutInflater.from(context).inflate(R.layout.item_feedback_picture, this, false);
        ((ImageView) addItem.findViewById(R.id.preview_image)).setImageResource(R.drawable.ic_feedback_picture_add);
        addView(addItem);
    }

    public void setAddItemClickListener(View.OnClickListener listener) {
        addItem.setOnClickListener(listener);
    }

    /**
     * A new, not yet added item for the picture at path (kept as its tag).
     */
    public View createPictureItem(String path) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_feedback_picture, this, false);
        // The path stays on the view as its tag, so it can be read back from the item later.
        item.setTag(path);
        return item;
    }

    /**
     * Adds the item before the "add" item.
     */
    public void addPictureItem(View item) {
        // Inserting at the add item's index pushes it one place right, so it stays last. With two
        // pictures it sits at index 2; the third picture goes in at 2 and the add item moves to 3.
        addView(item, indexOfChild(addItem));
    }

    public void clearPictures() {
        // removeAllViews detaches the add item as well, so it is added back. It is the same view,
        // so its click listener is kept.
        removeAllViews();
        addView(addItem);
    }
}
