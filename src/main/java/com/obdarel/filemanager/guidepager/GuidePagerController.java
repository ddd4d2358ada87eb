/*
 * Shows a four-page guide overlay inside a host container and removes it again. show() inflates
 * the layout, builds the pages and adapter, wires the pager, indicator and start button, and adds
 * the overlay. About 200 ms later a handler message changes the status bar color. The start button
 * is visible only on the last page. Tapping it stores false under the feature switch
 * "main_guide_viewpager" and calls dismiss. dismiss resets the status bar, shows the activity's
 * content, drops any pending handler message and empties the container.
 */
package com.obdarel.filemanager.guidepager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.FileBaseActivity;
import com.obdarel.filemanager.utils.PostRunHelper;

import java.util.ArrayList;

public class GuidePagerController implements View.OnClickListener {

	private View rootView;
	private ViewGroup container;
	private Context context;
	private FileBaseActivity activity;
	private Window window;
	private ArrayList<View> pageViews;
	private ViewPager guidePager;
	private GuidePagerAdapter pagerAdapter;
	private CircleIndicator indicator;
	private GuideButton startButton;
	/**
	 * page titles.
	 */
	private int[] pageTitles = new int[]{ 
			R.string.category_pictures,
			R.string.app_name,
			R.string.main_recents,
			R.string.category_private 
	};

	/**
	 * page descriptions.
	 */
	private int[] pageDescriptions = new int[]{ 
			R.string.main_guide_page_1,
			R.string.main_guide_page_2,
			R.string.main_guide_page_3,
			R.string.main_private_safe
	};

	/**
	 * page backgrounds.
	 */
	private int[] pageBackgrounds = new int[]{ 
			R.drawable.guide_back1, 
			R.drawable.guide_back2, 
			R.drawable.guide_back3, 
			R.drawable.guide_back4 
	};
	/**
	 * Runs on the thread that created the controller. The message's content is ignored; its only
	 * job is to recolor the status bar after the delay set in show().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (window != null && activity != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(activity.getResources().getColor(R.color.guide_btn_start_color));
			}
		}
	};



	/**
	 * constructor.
	 * @param context the context.
	 * @param viewGroup the root view.
	 * @param activity the base activity.
	 * @param window the window.
	 */
	public GuidePagerController(Context context, ViewGroup viewGroup, FileBaseActivity activity, Window window){
		this.context = context;
		this.container = viewGroup;
		this.activity = activity;
		this.window = window;
	}

	/**
	 * show this.
	 */
	public void show() {
		setupViews(); 		
		addRootView();
		// The status bar change is delayed 200 ms. dismiss() removes the message if the guide
		// closes before it fires.
		handler.sendEmptyMessageDelayed(1, 200);
	}

	/**
	 * Order matters here. createPages must build the adapter before bindViews sets it on the
	 * pager, because the indicator sizes itself from the adapter count. The listener is registered
	 * last, once guidePager has been found.
	 */
	private void setupViews(){
		rootView = View.inflate(context, R.layout.guide_pager, null);
		//page container
		createPages();
		bindViews();
		registerPageListener();		
	}

	/**
	 * add root view.
	 * Add root to container and add click listener.
	 */
	private void addRootView(){
		rootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//click other places ,will not dismiss pages.
			}
		});
		container.addView(rootView);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * 创建页面
	 */
	private void createPages(){
		pageViews = new ArrayList<View>();
		// The loop count of 4 must match the lengths of the title, description and background
		// arrays.
		for (int i = 0; i < 4; ++i) {
			View item = activity.getLayoutInflater().inflate(R.layout.guide_page_item, null);
			item.setBackgroundResource(pageBackgrounds[i]);
			TextView titleView = (TextView)item.findViewById(R.id.item_title);
			TextView desView = (TextView)item.findViewById(R.id.item_des);				
			titleView.setText(pageTitles[i]);
			desView.setText(pageDescriptions[i]);
			pageViews.add(item);
		}
		pagerAdapter = new GuidePagerAdapter(pageViews);
	}

	/**
	 * find every view below root view.
	 */
	private void bindViews(){
		guidePager = (ViewPager)(rootView.findViewById(R.id.guide_page));
		guidePager.setAdapter(pagerAdapter);
		indicator = (CircleIndicator)rootView.findViewById(R.id.indicator);
		indicator.setViewPager(guidePager);
		startButton = (GuideButton)rootView.findViewById(R.id.start_project);
		startButton.setOnClickListener(this);
	}

	/**
	 * on click listener.
	 * @param v the view.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.start_project:
				// The switch is written before dismissing, so the value is stored even though the
				// overlay goes away.
				FeatureSwitch.putBoolean("main_guide_viewpager", false);
				dismiss();
				break;
		}
	}

	/**
	 * register page change listener.
	 */
	private void registerPageListener() {
		guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// 4 - 1 is the index of the last page, the only one on which the start button is
				// visible. The initial visibility before any selection comes from the layout.
				if(position == (4 - 1))
					startButton.setVisibility(View.VISIBLE);
				else 
					startButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void dismiss() {
		window.setStatusBarColor(context.getResources().getColor(R.color.filemanager_theme_color_dark));	
		if(activity!=null) {
			// PostRunHelper receives whether contentLayout is still null, together with the action
			// that makes the content visible.
			PostRunHelper.run(activity.contentLayout==null,new Runnable() {
				@Override
				public void run() {
					activity.contentLayout.setVisibility(View.VISIBLE);
				} 
			});
		}
		handler.removeCallbacksAndMessages(null);
		container.setVisibility(View.GONE);
	    container.removeAllViews();
		// Clearing the listener on rootView removes the overlay's click handler once it is
		// detached.
		rootView.setOnClickListener(null);
	}
}
