/*
 * Shows a flashlight screen that turns the display on over the lock screen and drives the torch
 * through FlashLightHelper. The shared state is the FeatureSwitch flag
 * notify_tool_bar/notify_flashlight_open, which every path reads before a flip and writes back
 * from the value toggle returns. Tapping mode one flips the light once. The other three modes
 * start a blink loop in which two Handlers pass one message back and forth, each flipping the
 * light and scheduling the other after blinkDelay. The centre tap, a FlashLightEvent and onDestroy
 * cancel that loop before touching the light. onResume and onEvent redraw the status from the
 * stored flag, and onStop logs the seconds the screen was visible.
 */
package com.obdarel.filemanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.ad.adver.ad.AdKey;
import com.ralrobex.spaceplus.ad.adver.ad.AdListenerRegistry;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.BaseActivity;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.FlashLightEvent;
import com.ralrobex.spaceplus.eventbus.EventSubscriber;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;
import com.ralrobex.spaceplus.notify.quick.flashlight.FlashLightHelper;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.analytics.EventTracker;
import com.obdarel.filemanager.R;
import com.ralsadex.framework.log.NLog;

/**
 * Registered in onCreate as the FlashLightEvent subscriber and set as click listener of the back
 * button, the centre area and the four mode rows; onDestroy undoes the subscription.
 */
public class FlashLightActivity extends BaseActivity implements
		View.OnClickListener, EventSubscriber<FlashLightEvent> {

	private static final String TAG = "FlashLightActivity";
	
	/**
	 * Both blink Handlers use this one what, so removeMessages(MSG_BLINK_START) on each of them
	 * stops the loop whichever half is pending.
	 */
	private static final int MSG_BLINK_START = 1024;

	/**
	 * Category passed to EventTracker.logEventLabeled for every labelled event on this screen,
	 * with the label constants below as the second argument.
	 */
	private static final String STATISTICS_CATEGORY = "1000";
	private static final String MAIN_RELATED_ACTION_VISIT = "1000";

	private static final String LABEL_FLASHLIGHT_GOOD = "1001";
	private static final String LABEL_VISIT_FRE = "1002";
	private static final String LABEL_VISIT_SLOW = "1003";
	private static final String LABEL_VISIT_COMMON = "1004";
	private static final String LABEL_VISIT_QUICK = "1005";
	private static final String LABEL_STAY_FOR_LOOK = "1006";

	private ImageView backButton;
	private TextView statusText;
	private RelativeLayout centerBackground;
	private LinearLayout clickTouchLayout;
	private FrameLayout adContainer;

	private LinearLayout camberOneLayout;

	private LinearLayout camberTwoLayout;

	private LinearLayout camberThreeLayout;

	private LinearLayout camberFourLayout;

	private TextView camberOneText;

	private TextView camberTwoText;

	private TextView camberThreeText;

	private TextView camberFourText;

	private ImageView camberOneIcon;

	private ImageView camberTwoIcon;

	private ImageView camberThreeIcon;

	private ImageView camberFourIcon;

	/**
	 * Starts at -1 (set in onCreate), so the first refreshAdAndState call always counts as due.
	 */
	private long adLastShowTime;// 上次广告展现的时间点

	/**
	 * Read in onCreate from the switch filemanager_flashlight_ad_switch_frequency in seconds and
	 * scaled to milliseconds: the default 3 gives 3000.
	 */
	private int adIntervalMs;// 广告展现的时间间隔

	private AdListenerRegistry.Listener adListener = new AdListenerRegistry.Listener() {

		@Override
		public void onAdLoaded(AdKey adKey) {
		}

		@Override
		public void onAdLoadFailed(AdKey adKey) {
		}
	};

	/**
	 * Set in onStart; onStop subtracts it to get the seconds spent visible.
	 */
	private long startTime = -1;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Milliseconds between two flips in the blink loop; the startBlink methods set it to 700, 300
	 * or 100, and refreshFlashlightState puts it back to 700.
	 */
	private int blinkDelay = 700;

	/**
	 * First half of the blink loop: reads the stored flag, passes it to FlashLightHelper.toggle,
	 * stores the returned state, then schedules blinkHandlerSecond after blinkDelay. The two
	 * Handlers differ only in whom they schedule, so the loop runs until both queues are cleared.
	 */
	private Handler blinkHandlerFirst = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			boolean currentState = (boolean) FeatureSwitch.getValue(
					"notify_tool_bar",
					"notify_flashlight_open", false, FeatureSwitch.TYPE_BOOLEAN);
			int targetState = (currentState == true) ? 1 : 0;
			// The value toggle returns is what gets stored, so the next half-step reads the state
			// toggle reported rather than the one it was given.
			boolean isOn = FlashLightHelper.toggle(FlashLightActivity.this, targetState == 1);
			targetState = (isOn == true ? 1 : 0);
			FeatureSwitch.setValue("notify_tool_bar",
					"notify_flashlight_open",
					(targetState == 1), FeatureSwitch.TYPE_BOOLEAN);

			// Scheduling the other Handler gives one flip per blinkDelay: at 100 ms a full on-off
			// cycle takes 200 ms.
			blinkHandlerSecond.sendEmptyMessageDelayed(MSG_BLINK_START, blinkDelay);
		}
	};

	/**
	 * Mirror of blinkHandlerFirst; it hands control back to the first Handler after the same
	 * delay.
	 */
	private Handler blinkHandlerSecond = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			boolean currentState = (boolean) FeatureSwitch.getValue(
					"notify_tool_bar",
					"notify_flashlight_open", false, FeatureSwitch.TYPE_BOOLEAN);
			int targetState = (currentState == true) ? 1 : 0;
			boolean isOn = FlashLightHelper.toggle(FlashLightActivity.this, targetState == 1);
			targetState = (isOn == true ? 1 : 0);
			FeatureSwitch.setValue("notify_tool_bar",
					"notify_flashlight_open",
					(targetState == 1), FeatureSwitch.TYPE_BOOLEAN);

			blinkHandlerFirst.sendEmptyMessageDelayed(MSG_BLINK_START, blinkDelay);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_light);
		NLog.e(TAG, "onCreate");
		initViews();
		initAdConfig();
		// Lets the screen turn on and show over the lock screen; onDestroy clears both flags
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		adLastShowTime = -1;

		adIntervalMs = FeatureSwitch.getInt(this,
				"filemanager_flashlight_ad_switch_frequency",
				3) * 1000;

		EventBus.getInstance().register(FlashLightEvent.class, this);
		AdListenerRegistry.getInstance().addListener(adListener);
		// Stays true from here until onDestroy sets it back to false.
		SpaceApplication.getInstance().flashLightShowing = true;
	}

	private void initAdConfig() {
		if (FeatureSwitch.getInt(SpaceApplication.getInstance(),
				"filemanager_flashlight_ad_open", 0) != 0) {
		}

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		statusText = (TextView) findViewById(R.id.tv_on_or_off);
		centerBackground = (RelativeLayout) findViewById(R.id.rl_center_bg);
		clickTouchLayout = (LinearLayout) findViewById(R.id.ll_click_touch);
		clickTouchLayout.setOnClickListener(this);
		adContainer = (FrameLayout) findViewById(R.id.flash_light_ad_location);

		backButton.setOnClickListener(this);

		camberOneLayout = (LinearLayout) findViewById(R.id.ll_camber_one);
		camberTwoLayout = (LinearLayout) findViewById(R.id.ll_camber_two);
		camberThreeLayout = (LinearLayout) findViewById(R.id.ll_camber_three);
		camberFourLayout = (LinearLayout) findViewById(R.id.ll_camber_four);

		camberOneText = (TextView) findViewById(R.id.tv_camber_one);
		camberTwoText = (TextView) findViewById(R.id.tv_camber_two);
		camberThreeText = (TextView) findViewById(R.id.tv_camber_three);
		camberFourText = (TextView) findViewById(R.id.tv_camber_four);

		camberOneIcon = (ImageView) findViewById(R.id.iv_camber_one);
		camberTwoIcon = (ImageView) findViewById(R.id.iv_camber_two);
		camberThreeIcon = (ImageView) findViewById(R.id.iv_camber_three);
		camberFourIcon = (ImageView) findViewById(R.id.iv_camber_four);

		camberOneLayout.setOnClickListener(this);
		camberTwoLayout.setOnClickListener(this);
		camberThreeLayout.setOnClickListener(this);
		camberFourLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the status from the stored flag on every return to the screen, which also runs
		// the ad interval check.
		refreshAdAndState();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NLog.e(TAG, "onRestart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		NLog.e(TAG, "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		startTime = System.currentTimeMillis();
		NLog.e(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		long endTime = System.currentTimeMillis();
		// Integer division truncates to whole seconds: a visit of 4500 ms is logged as 4.
		long totalTime = (endTime - startTime) / 1000;
		EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
				LABEL_STAY_FOR_LOOK, String.valueOf(totalTime));
		NLog.e(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		// Both queues are cleared before the light is touched, so no pending flip runs after this
		// final one.
		blinkHandlerFirst.removeMessages(MSG_BLINK_START);
		blinkHandlerSecond.removeMessages(MSG_BLINK_START);
		// Passes true, as toggleFlashlight does when the stored flag says on and the screen
		// switches to off; the returned state is stored so the shared flag matches what toggle
		// reported.
		boolean isOn = FlashLightHelper.toggle(this, true);
		int targetState = (isOn == true ? 1 : 0);
		FeatureSwitch.setValue("notify_tool_bar",
				"notify_flashlight_open",
				Boolean.valueOf(targetState == 1), FeatureSwitch.TYPE_BOOLEAN);
		// QuickNotifyManager is notified after the stored flag changed, as every manual flip on
		// this screen does.
		QuickNotifyManager.getInstance().update(FlashLightActivity.this, false);
		NLog.e(TAG, "onDestroy");
		AdListenerRegistry.getInstance().removeListener(adListener);
		EventBus.getInstance().unregister(FlashLightEvent.class, this);	
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		SpaceApplication.getInstance().flashLightShowing = false;
		// super.onDestroy runs last, after the cleanup that still uses the window and the
		// registrations.
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back: {
			this.finish();
		}
			break;
		case R.id.ll_camber_one: {// 极佳模式
			NLog.e("CLICKTEST", "click one" + System.currentTimeMillis());
			EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
					LABEL_VISIT_FRE, "2");
			// Mode one highlights its row and flips the light once through refreshFlashlightState,
			// which also stops any blink loop.
			selectCamberOne();
			refreshFlashlightState();
		}
			break;
		case R.id.ll_camber_two: {// 低频
			NLog.e("CLICKTEST", "click two" + System.currentTimeMillis());
			EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
					LABEL_VISIT_SLOW, "2");
			selectCamberTwo();
			// The other three rows start the blink loop and differ only in delay: 700, 300 and 100
			// ms.
			startBlinkSlow();
		}
			break;
		case R.id.ll_camber_three: {// 中频
			NLog.e("CLICKTEST", "click three" + System.currentTimeMillis());
			EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
					LABEL_VISIT_COMMON, "2");
			selectCamberThree();
			startBlinkMedium();
		}
			break;
		case R.id.ll_camber_four: {// 高频
			NLog.e("CLICKTEST", "click four" + System.currentTimeMillis());
			EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
					LABEL_VISIT_QUICK, "2");
			selectCamberFour();
			startBlinkFast();
		}
			break;
		case R.id.ll_click_touch: {// 手动触发效果切换
			// The centre area stops any blink, moves the highlight back to mode one and flips the
			// light with its own on/off drawing.
			blinkHandlerFirst.removeMessages(MSG_BLINK_START);
			blinkHandlerSecond.removeMessages(MSG_BLINK_START);
			selectCamberOne();
			toggleFlashlight();
		}
			break;
		}
	}

	/**
	 * Each select method paints its own icon and text purple and the other three white, so exactly
	 * one row looks chosen; the four differ only in which row that is.
	 */
	private void selectCamberFour() {
		camberOneIcon.setImageResource(R.drawable.ic_bg_white);
		camberTwoIcon.setImageResource(R.drawable.ic_bg_white);
		camberThreeIcon.setImageResource(R.drawable.ic_bg_white);
		camberFourIcon.setImageResource(R.drawable.ic_bg_purple);

		camberOneText.setTextColor(getResources().getColor(R.color.base_white));
		camberTwoText.setTextColor(getResources().getColor(R.color.base_white));
		camberThreeText
				.setTextColor(getResources().getColor(R.color.base_white));
		camberFourText.setTextColor(getResources().getColor(
				R.color.qnb_bg_purple));
		NLog.e("CLICKTEST", "click one and change icon ="
				+ System.currentTimeMillis());
	}

	private void selectCamberThree() {
		camberOneIcon.setImageResource(R.drawable.ic_bg_white);
		camberTwoIcon.setImageResource(R.drawable.ic_bg_white);
		camberThreeIcon.setImageResource(R.drawable.ic_bg_purple);
		camberFourIcon.setImageResource(R.drawable.ic_bg_white);

		camberOneText.setTextColor(getResources().getColor(R.color.base_white));
		camberTwoText.setTextColor(getResources().getColor(R.color.base_white));
		camberThreeText.setTextColor(getResources().getColor(
				R.color.qnb_bg_purple));
		camberFourText
				.setTextColor(getResources().getColor(R.color.base_white));
		NLog.e("CLICKTEST", "click three and change icon ="
				+ System.currentTimeMillis());
	}

	private void selectCamberTwo() {
		camberOneIcon.setImageResource(R.drawable.ic_bg_white);
		camberTwoIcon.setImageResource(R.drawable.ic_bg_purple);
		camberThreeIcon.setImageResource(R.drawable.ic_bg_white);
		camberFourIcon.setImageResource(R.drawable.ic_bg_white);

		camberOneText.setTextColor(getResources().getColor(R.color.base_white));
		camberTwoText.setTextColor(getResources().getColor(
				R.color.qnb_bg_purple));
		camberThreeText
				.setTextColor(getResources().getColor(R.color.base_white));
		camberFourText
				.setTextColor(getResources().getColor(R.color.base_white));
		NLog.e("CLICKTEST", "click two and change icon ="
				+ System.currentTimeMillis());
	}

	private void selectCamberOne() {
		camberOneIcon.setImageResource(R.drawable.ic_bg_purple);
		camberTwoIcon.setImageResource(R.drawable.ic_bg_white);
		camberThreeIcon.setImageResource(R.drawable.ic_bg_white);
		camberFourIcon.setImageResource(R.drawable.ic_bg_white);

		camberOneText.setTextColor(getResources().getColor(
				R.color.qnb_bg_purple));
		camberTwoText.setTextColor(getResources().getColor(R.color.base_white));
		camberThreeText
				.setTextColor(getResources().getColor(R.color.base_white));
		camberFourText
				.setTextColor(getResources().getColor(R.color.base_white));
		NLog.e("CLICKTEST", "click one and change icon ="
				+ System.currentTimeMillis());
	}

	/**
	 * Draws the opposite of the stored state, then flips: when the flag says on, the screen shows
	 * off, logs value 4 and calls toggle with true; otherwise it shows on, logs 3 and calls toggle
	 * with false. The returned state is stored and QuickNotifyManager is told.
	 */
	private void toggleFlashlight() {
		boolean currentState = (boolean) FeatureSwitch.getValue(
				"notify_tool_bar",
				"notify_flashlight_open", false, FeatureSwitch.TYPE_BOOLEAN);
		int realStatus = (currentState == true) ? 1 : 0;
		if (realStatus == 1) {
			statusText.setText(R.string.qnb_flashlight_off);
			centerBackground.setBackgroundResource(R.drawable.ic_bg_off);
			EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
					LABEL_FLASHLIGHT_GOOD, "4");
			// Unlike refreshFlashlightState, the text here is chosen from the flag before the
			// flip, not from what toggle returns.
			boolean isOn = FlashLightHelper.toggle(this, realStatus == 1);
			int targetState = (isOn == true ? 1 : 0);

			FeatureSwitch.setValue("notify_tool_bar",
					"notify_flashlight_open", Boolean
							.valueOf(targetState == 1), FeatureSwitch.TYPE_BOOLEAN);
			QuickNotifyManager.getInstance()
					.update(FlashLightActivity.this, false);
		} else {
			statusText.setText(R.string.qnb_flashlight_on);
			centerBackground.setBackgroundResource(R.drawable.bg_icon_light_on);
			EventTracker.getInstance().logEventLabeled(STATISTICS_CATEGORY,
					LABEL_FLASHLIGHT_GOOD, "3");
			boolean isOn = FlashLightHelper.toggle(this, realStatus == 1);
			int targetState = (isOn == true ? 1 : 0);

			FeatureSwitch.setValue("notify_tool_bar",
					"notify_flashlight_open", Boolean
							.valueOf(targetState == 1), FeatureSwitch.TYPE_BOOLEAN);
			QuickNotifyManager.getInstance()
					.update(FlashLightActivity.this, false);
		}
	}

	/**
	 * Stops any blink, resets the delay to 700, flips the light from the stored flag and draws
	 * text and background from the state toggle returned, so the screen follows the reported
	 * result.
	 */
	public void refreshFlashlightState() {
		blinkDelay = 700;
		blinkHandlerFirst.removeMessages(MSG_BLINK_START);
		blinkHandlerSecond.removeMessages(MSG_BLINK_START);
		boolean currentState = (boolean) FeatureSwitch.getValue(
				"notify_tool_bar",
				"notify_flashlight_open", false, FeatureSwitch.TYPE_BOOLEAN);
		boolean isOn = FlashLightHelper.toggle(this, currentState == true);
		int targetState = (isOn == true ? 1 : 0);
		FeatureSwitch.setValue("notify_tool_bar",
				"notify_flashlight_open", Boolean
						.valueOf(targetState == 1), FeatureSwitch.TYPE_BOOLEAN);
		if (targetState == 1) {
			statusText.setText(R.string.qnb_flashlight_on);
			centerBackground.setBackgroundResource(R.drawable.bg_icon_light_on);
		} else {
			statusText.setText(R.string.qnb_flashlight_off);
			centerBackground.setBackgroundResource(R.drawable.ic_bg_off);
		}
		QuickNotifyManager.getInstance()
				.update(FlashLightActivity.this, false);

	}

	/**
	 * Each startBlink method only sets blinkDelay and restarts the loop; the delay is read again
	 * at every step of the loop.
	 */
	public void startBlinkSlow() {
		blinkDelay = 700;
		restartBlink();
	}

	public void startBlinkMedium() {
		blinkDelay = 300;
		restartBlink();
	}

	public void startBlinkFast() {
		blinkDelay = 100;
		restartBlink();
	}

	private void restartBlink() {
		// Both queues are cleared first so two loops never run at once; the loop always restarts
		// with blinkHandlerFirst.
		blinkHandlerFirst.removeMessages(MSG_BLINK_START);
		blinkHandlerSecond.removeMessages(MSG_BLINK_START);
		blinkHandlerFirst.sendEmptyMessageDelayed(MSG_BLINK_START, blinkDelay);
	}

	/**
	 * Runs when a FlashLightEvent is posted: stops blinking, highlights mode one and redraws from
	 * the stored flag; the event's own state is only logged.
	 */
	@Override
	public void onEvent(FlashLightEvent flashLightEvent) {
		blinkHandlerFirst.removeMessages(MSG_BLINK_START);
		blinkHandlerSecond.removeMessages(MSG_BLINK_START);
		selectCamberOne();

		refreshAdAndState();
		Log.e(TAG, "flash = " + flashLightEvent.getState());

	}

	/**
	 * Counts an ad visit only when at least adIntervalMs passed since the previous call, then
	 * draws the status from the stored flag.
	 */
	private void refreshAdAndState() {
		// 广告判断
		boolean isCanLoadAd;
		// With the default 3000 ms: calls at 8000 and then 10000 give 2000, not due, and the mark
		// moves to 10000; a next call at 13500 gives 3500 and is due.
		if (System.currentTimeMillis() - adLastShowTime >= adIntervalMs) {
			adLastShowTime = System.currentTimeMillis();
			isCanLoadAd = true;
			EventTracker.getInstance().logEvent("13",
					null, null,
					FeatureSwitch.getString("filemanager_enter_from",
							"6"),
					AdKey.FLASH_LIGHT_RESULT_AD_KEY_POSITION1.getKey(), "1");
			EventTracker.getInstance().logEventLabeled(
					STATISTICS_CATEGORY,
					MAIN_RELATED_ACTION_VISIT,
					"1");
		} else {
			// The mark moves on every call, so the interval counts from the latest call, not from
			// the latest due one.
			adLastShowTime = System.currentTimeMillis();
			isCanLoadAd = false;
		}
		NLog.e(TAG, "isCanLoadAd" + isCanLoadAd);
		NLog.e(TAG, "onResume");

		if (FeatureSwitch.getInt(SpaceApplication.getInstance(),
				"filemanager_flashlight_ad_open", 0) != 0
				&& isCanLoadAd) {
		}

		// 显示界面
		boolean currentState = (boolean) FeatureSwitch.getValue(
				"notify_tool_bar",
				"notify_flashlight_open", false, FeatureSwitch.TYPE_BOOLEAN);
		// A missing flag reads as false, so the status shows off.
		if ((currentState == true ? 1 : 0) != 1) {
			statusText.setText(R.string.qnb_flashlight_off);
			centerBackground.setBackgroundResource(R.drawable.ic_bg_off);
		} else {
			statusText.setText(R.string.qnb_flashlight_on);
			centerBackground.setBackgroundResource(R.drawable.bg_icon_light_on);
		}
	}
}
