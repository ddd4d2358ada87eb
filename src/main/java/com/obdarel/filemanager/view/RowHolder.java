/*
 * Keeps one row's text, image and container views, fixed at construction, so the code filling the
 * row can reach them through getters instead of repeated lookups.
 */
package com.obdarel.filemanager.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RowHolder {
	private TextView textView;
	private ImageView imageView;
	private LinearLayout layout;
	
	public RowHolder(TextView textView, ImageView imageView, LinearLayout layout) {
		this.textView = textView;
		this.imageView = imageView;
		this.layout = layout;
	}
	
	/**
	 * @return the textView
	 */
	public TextView getTextView() {
		return textView;
	}
	/**
	 * @return the imageView
	 */
	public ImageView getImageView() {
		return imageView;
	}
	/**
	 * @return the layout
	 */
	public LinearLayout getLayout() {
		return layout;
	}
	
	
	

}
