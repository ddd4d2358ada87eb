/*
 * Keeps references to the child views of one list row, so the code that fills the row can reach
 * them through getters instead of looking them up again. Each of the four constructors suits a
 * different row layout and sets only the fields it receives. The other fields stay null, so a
 * getter for a view that the chosen constructor did not set returns null. There are no setters, so
 * the views a holder refers to are fixed once it is built.
 */
package com.obdarel.filemanager.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemViewHolder {
	/**
	 * Not final, but only the constructors assign these fields.
	 */
	private LinearLayout contentLayout,detailLayout,footerLayout,leftLayout,rightLayout;
	private RelativeLayout rootLayout;
	private ImageView iconView,arrowIcon,actionIcon,badgeView,checkIcon;
	private TextView  titleView,subtitleView,valueView,footerText;

	
	/**
	 * Six-view form: tvForword is stored as valueView and iv_all as actionIcon. Every layout
	 * field, arrowIcon, badgeView and checkIcon stay null.
	 */
	public ItemViewHolder(TextView tv_title,TextView tv_subTitle,TextView tvForword,ImageView iv_icon,ImageView iv_all,TextView tv_footer){
		titleView = tv_title;
		subtitleView = tv_subTitle;
		valueView = tvForword;
		iconView = iv_icon;
		actionIcon = iv_all;
		footerText = tv_footer;
	}

	/**
	 * swStasus is stored as arrowIcon. leftLayout, rightLayout, checkIcon and rootLayout stay
	 * null.
	 */
	public ItemViewHolder(TextView titleView, ImageView iconView, ImageView swStasus,
						  TextView subtitleView,TextView valueView, ImageView actionIcon, LinearLayout contentLayout, LinearLayout detailLayout,
						  LinearLayout footerLayout,TextView footerText, ImageView badgeView) {
		super();
		this.titleView = titleView;
		this.iconView = iconView;
		this.arrowIcon = swStasus;
		this.actionIcon = actionIcon;
		this.subtitleView = subtitleView;
		this.valueView = valueView;
		this.contentLayout = contentLayout;
		this.detailLayout = detailLayout;
		this.footerLayout = footerLayout;
		this.footerText = footerText;
		this.badgeView = badgeView;
	}

	/**
	 * Same mapping as the eleven-argument form, plus rootLayout. This is the only constructor that
	 * sets it.
	 */
	public ItemViewHolder(TextView titleView, ImageView iconView, ImageView swStasus,
						  TextView subtitleView,TextView valueView, ImageView actionIcon, LinearLayout contentLayout, LinearLayout detailLayout,
						  LinearLayout footerLayout,TextView footerText, ImageView badgeView, RelativeLayout rootLayout) {
		super();
		this.titleView = titleView;
		this.iconView = iconView;
		this.arrowIcon = swStasus;
		this.actionIcon = actionIcon;
		this.subtitleView = subtitleView;
		this.valueView = valueView;
		this.contentLayout = contentLayout;
		this.detailLayout = detailLayout;
		this.footerLayout = footerLayout;
		this.footerText = footerText;
		this.badgeView = badgeView;
		this.rootLayout = rootLayout;
	}

	/**
	 * This is the only constructor that sets leftLayout, rightLayout and checkIcon. Its parameter
	 * order differs from the others: iconView and actionIcon come after valueView. arrowIcon,
	 * contentLayout, detailLayout, footerLayout and rootLayout stay null.
	 */
	public ItemViewHolder(TextView titleView, LinearLayout leftlayout, LinearLayout rightlayout,
			TextView subtitleView, TextView valueView, ImageView iconView, ImageView actionIcon, TextView footerText,
			ImageView checkIcon, ImageView badgeView) {
		super();
		this.titleView = titleView;
		this.leftLayout = leftlayout;
		this.rightLayout = rightlayout;
		this.subtitleView = subtitleView;
		this.valueView = valueView;
		this.iconView = iconView;
		this.actionIcon = actionIcon;
		this.footerText = footerText;
		this.checkIcon = checkIcon;
		this.badgeView = badgeView;
	}

	/**
	 * Non-null only for holders built with the ten-argument constructor that takes the left and
	 * right layouts; the same holds for the two layout getters below.
	 */
	public ImageView getCheckIcon() {
		return checkIcon;
	}


	public LinearLayout getLeftLayout() {
		return leftLayout;
	}


	public LinearLayout getRightLayout() {
		return rightLayout;
	}


	/**
	 * @return the titleView
	 */
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * @return the subtitleView
	 */
	public TextView getSubtitleView() {
		return subtitleView;
	}

	/**
	 * @return the valueView
	 */
	public TextView getValueView() {
		return valueView;
	}

	/**
	 * @return the iconView
	 */
	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * @return the badgeView
	 */
	public ImageView getBadgeView() {
		return badgeView;
	}

	/**
	 * Returns null unless the twelve-argument constructor was used.
	 */
	public RelativeLayout getRootLayout(){
		return rootLayout;
	}

	/**
	 * @return the actionIcon
	 */
	public ImageView getActionIcon() {
		return actionIcon;
	}

	/**
	 * @return the contentLayout
	 */
	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	/**
	 * @return the detailLayout
	 */
	public LinearLayout getDetailLayout() {
		return detailLayout;
	}

	/**
	 * @return the footerLayout
	 */
	public LinearLayout getFooterLayout() {
		return footerLayout;
	}

	/**
	 * @return the footerText
	 */
	public TextView getFooterText() {
		return footerText;
	}
	
}
