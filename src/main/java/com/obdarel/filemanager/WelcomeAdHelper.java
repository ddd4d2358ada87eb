/*
 * Shows a welcome overlay inside a given container and removes it after a timeout, a skip tap or
 * an ad countdown. start calls show, which inflates the view, reads three feature-switch values,
 * optionally requests an ad list and queues a 1500 ms dismiss. start then attaches the view, and a
 * delayed message tints the status bar. If onResponse finds a usable first ad, it cancels the
 * timed dismiss and runs a countdown instead. dismiss restores the status bar, clears both
 * handlers, detaches the response listener and tells a FileBrowserActivity owner.
 */
package com.obdarel.filemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.google.gson.Gson;
import com.obdarel.filemanager.activity.FileBaseActivity;
import com.obdarel.filemanager.activity.FileBrowserActivity;
import com.obdarel.filemanager.bean.TclCloudsAdList;
import com.obdarel.filemanager.internet.TclCloudsRequest;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.utils.CommonUtil;
import com.obdarel.filemanager.utils.PostRunHelper;

public class WelcomeAdHelper implements TclCloudsRequest.ResponseListener {

    /**
     * Codes for timerHandler: MSG_DISMISS closes at once, and the two countdown codes tick once
     * per second until countdownSeconds reaches 1.
     */
    private static final int MSG_DISMISS = 0;
    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_SKIP_COUNTDOWN = 2;

    private ImageView adImageView = null;//广告图标或图片
    private FrameLayout adContainer = null;//先不用了
    private View adPlaceholderView = null;//先不用了

    /**
     * Only onResponse sets this, to 6.
     */
    private int countdownSeconds = 0; //倒计时时长，单位是秒

    private TclCloudsRequest cloudsRequest = null;
    private boolean hasAd = false;
    private String adIconUrl = null;
    private String adTargetUrl = null;

    private long unusedTimeA = -1;//保留，不用了
    private long unusedTimeB = -1;//保留，不用了

    private long startTime = -1;
    private long unusedTimeC = -1;//保留，不用了
    /**
     * Set by dismiss so that an ad response arriving later is ignored; nothing resets it.
     */
    private boolean dismissed = false;
    private View unusedViewA = null; //保留
    private View unusedViewB = null;//保留

    private Context context = null;
    private ViewGroup container = null;
    private ImageView skipButton = null;
    private View welcomeView = null;
    private FileBaseActivity activity = null;
    private Window window = null;
    private boolean loadingFlag = false; //先不用了
    private boolean enabledFlag = true;//先不用，保留
    private boolean pendingFlag = false;//先不用了
    private int adOpenFlag;//是否开启欢迎页广告，默认是0
    private int adDisplayExtendTime;//广告预期的显示时间，默认是1500毫秒
    private int adLoadTimeout;//广告加载超时时间，默认是5000毫秒

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this helper must be
     * created on a looper thread such as the main thread. Any message, whatever its what, applies
     * the welcome status-bar colour when window and activity are both set.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (window != null && activity != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.filemanager_welcome_screen_statusbar));
            }
        }
    };

    /**
     * 处理欢迎页自动消失和倒计时
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // here.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_DISMISS:
                    Logger.log("filemanagertest_adsdk", "Handler MSG_DISMISS");
                    dismiss();
                    break;
                case MSG_COUNTDOWN:

                    if (countdownSeconds == 1) {
                        dismiss();
                    } else {
                        countdownSeconds--;
                        timerHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);

                    }
                    break;

                // Each tick either dismisses at 1 or decrements and re-posts itself one second
                // later, so a start value of n closes after n-1 seconds.
                case MSG_SKIP_COUNTDOWN:
                    if (countdownSeconds == 1) {
                        dismiss();
                    } else {
                        countdownSeconds--;
                        timerHandler.sendEmptyMessageDelayed(MSG_SKIP_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * With no activity, restoreUi skips showing contentLayout and dismiss notifies no one.
     */
    public WelcomeAdHelper(Context context, ViewGroup container, Window window) {
        this.context = context;
        this.container = container;
        this.activity = null;
        this.window = window;
    }

    /**
     * container and window are used without null checks in addAdViewToContainer and restoreUi.
     */
    public WelcomeAdHelper(Context context, ViewGroup container, FileBaseActivity activity, Window window) {
        this.context = context;
        this.container = container;
        this.activity = activity;
        this.window = window;
    }

    /**
     * 显示欢迎页，1.5秒后自动消失
     */
    public void show() {
        // The view is only inflated here; addAdViewToContainer attaches it, so show alone puts
        // nothing on screen.
        welcomeView = View.inflate(context, R.layout.activity_welcome, null);

        adContainer = (FrameLayout) welcomeView
                .findViewById(R.id.big_ad_container);
        // The skip control dismisses at once; onResponse makes it visible only after an ad is
        // accepted.
        skipButton = (ImageView) welcomeView.findViewById(R.id.skip_cloud);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The defaults apply when a switch is not set, and a 0 open flag skips the ad request
        // below.
        adOpenFlag = FeatureSwitch.getInt(context, "filemanager_welcom_ad_open", 0);
        adDisplayExtendTime = FeatureSwitch.getInt(FileManagerApplication.getInstance(), "filemanager_openpage_ad_display_extend_time", 1500);
        adLoadTimeout = FeatureSwitch.getInt(FileManagerApplication.getInstance(), "filemanager_openpage_ad_load_time", 5000);
        // With the cloud's welcome-ad switch on, the ad list is asked for; it comes to onResponse.
        if (adOpenFlag != 0) {
            cloudsRequest = new TclCloudsRequest();
            cloudsRequest.setResponseListener(this);
            cloudsRequest.requestTclCloudsADList(context.getPackageName(), 0, CommonUtil.getCountry(context), CommonUtil.getVersionName());
        }

        startTime = System.currentTimeMillis();

        // Queued even while an ad request is in flight; onResponse removes it if an ad arrives
        // first, and otherwise the overlay closes 1500 ms after show.
        timerHandler.sendEmptyMessageDelayed(MSG_DISMISS, 1500);

    }


    /**
     * Reached from the skip tap, MSG_DISMISS and the end of a countdown. Removing all handler
     * messages stops pending ticks and a pending tint, and clearing the listener stops further
     * responses. An exception is logged and skips the remaining steps.
     */
    public void dismiss() {
        try {
            loadingFlag = false;
            restoreUi();
            timerHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(null);
            if (cloudsRequest != null) {
                cloudsRequest.setResponseListener(null);
            }
            dismissed = true;
            // Only an owner that is a FileBrowserActivity is told; the three-argument constructor
            // leaves activity null.
            if (activity != null && activity instanceof FileBrowserActivity) {
                ((FileBrowserActivity) activity).onWelcomeAdDismissed();
            }

        } catch (Exception e) {
            Logger.logError("filemanagertest_adsdk", e);
        }
    }

    /**
     * 显示欢迎页，弹出广告
     */
    public void start() {

        // Order matters: show creates welcomeView, which addAdViewToContainer then attaches.
        show();

        addAdViewToContainer();

        //延迟设置状态栏颜色
        mainHandler.sendEmptyMessageDelayed(1, 200);

    }

    /**
     * 弹首页广告
     */
    private void addAdViewToContainer() {
        // A click listener that only logs makes the overlay clickable, so taps on it do not reach
        // the views underneath.
        welcomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("filemanagertest_adsdk", "do nothing");
            }
        });
        container.addView(welcomeView);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 恢复状态栏颜色并移除欢迎页
     */
    private void restoreUi() {
        window.setStatusBarColor(context.getResources().getColor(R.color.filemanager_theme_color_dark));
        if (activity != null) {
            PostRunHelper.run(activity.contentLayout == null, new Runnable() {
                @Override
                public void run() {
                    activity.contentLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        // Hiding and emptying the container detaches the overlay; a later start inflates a new
        // view.
        container.setVisibility(View.GONE);
        container.removeAllViews();
        welcomeView.setOnClickListener(null);
    }

    /**
     * Ignored after dismiss or for an empty body, and malformed JSON makes Gson throw out of this
     * method. Only the first list entry is considered, and it needs both an icon and a target URL.
     * For example, if the first item has no url, the 1500 ms dismiss stays in place even when a
     * later item is complete.
     */
    @Override
    public void onResponse(String jsonResp) {
        if (dismissed) {
            return;
        }
        if (TextUtils.isEmpty(jsonResp)) {
            return;
        }

        TclCloudsAdList ads = new Gson().fromJson(jsonResp, TclCloudsAdList.class);

        if (ads != null && ads.getList() != null && ads.getList().size() > 0) {
            final TclCloudsAdList.ListBean ad = ads.getList().get(0);
            if (ad != null) {
                String iconUrl = ad.getIcon();
                String targetUrl = ad.getUrl();

                if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(targetUrl)) {
                    hasAd = true;
                    adIconUrl = iconUrl;
                    adTargetUrl = targetUrl;
                    countdownSeconds = 6;
                    timerHandler.removeMessages(MSG_DISMISS);//清除自动消失消息
                    // With countdownSeconds at 6, the first tick runs at once and takes it to 5,
                    // then one tick per second brings it to 1, so the overlay closes about five
                    // seconds after the ad arrives.
                    timerHandler.sendEmptyMessage(MSG_SKIP_COUNTDOWN);
                    skipButton.setVisibility(View.VISIBLE);

                }
            }
        }
    }


}
