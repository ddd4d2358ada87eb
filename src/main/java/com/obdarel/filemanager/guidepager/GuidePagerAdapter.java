package com.obdarel.filemanager.guidepager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages are prebuilt views, and each page's key object is the view itself.
 */
public class GuidePagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public GuidePagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {		
		// Identity compare works because instantiateItem returns the same view it adds.
		return view == obj;
	}

	/**
	 * create view.
	 * @param container the viewPager.
	 * @param position the page position.
	 */
	public Object instantiateItem(ViewGroup container, int position) {			
		container.addView(views.get(position));
		return views.get(position);
	}

	/**
	 * destroy view.
	 * @param container the view pager.
	 * @param position the position.
	 * @param object the view.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {	
			
		// Removes by position. This is the same view that was passed in as object.
		container.removeView(views.get(position));		
	}
}
