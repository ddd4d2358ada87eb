/*
 * Builds the settings screen and manages a "welcome" screen shown after the user leaves and
 * returns. onCreate inflates the layout, wires the privacy, feedback and quick-notify rows through
 * initViews, and then installs a custom toolbar with a back arrow. The quick-notify switch writes
 * its state to QuickNotifyPrefs and BaseConfig and turns QuickNotifyManager on or off. Between
 * onStart and onStop a receiver for ACTION_CLOSE_SYSTEM_DIALOGS listens for the home or
 * recent-apps reason and records when it arrived. On a later onStart, if more than five minutes
 * have passed since then, a WelcomeAdHelper is started in the welcome container.
 */
package com.obdarel.filemanager.setting;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralrobex.spaceplus.base.config.BaseConfig;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyManager;
import com.ralrobex.spaceplus.notify.quick.bar.QuickNotifyPrefs;
import com.ralrobex.spaceplus.setting.view.SlideSwitch;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.WelcomeAdHelper;
import com.obdarel.filemanager.debug.Logger;
import com.obdarel.filemanager.utils.CommonUtil;
import com.ralsadex.faext.PrivacyPolicySDK;

public class SettingActivity extends AppCompatActivity
        implements View.OnClickListener{

    /**
     * Log tag
     */
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * These rows and the switch are looked up in initViews, so they stay null until onCreate has
     * set the content view.
     */
    RelativeLayout feedbackLayout;
    RelativeLayout privacyLayout;
    SlideSwitch quickNotifySwitch;

    // Toolbar View
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_setting);
        // initViews must follow setContentView because every lookup it makes searches the layout
        // inflated here.
        initViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any exception while setting up the toolbar is printed and swallowed, so the screen still
        // opens without the custom bar.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View homebar = inflater.inflate(R.layout.filemanager_setting_actionbar, null);
            if (null != homebar) {
                toolbar.addView(homebar);

                // The custom bar is added to the toolbar before it becomes the support action bar,
                // and the default title is hidden so only the custom view and the back arrow show.
                setSupportActionBar(toolbar);

                Drawable drawable = getResources().getDrawable(R.drawable.ic_back_block);
                getSupportActionBar().setHomeAsUpIndicator(drawable);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            getSupportActionBar().setElevation(2.0F);
            getSupportActionBar().setTitle(R.string.main_menu_item_setting);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        // android.R.id.home is the back arrow enabled in onCreate, and it simply finishes this
        // screen.
        if (itemId == android.R.id.home) {
            SettingActivity.this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        if (QuickNotifyPrefs.getInstance().getEnableState() != 1
                && QuickNotifyPrefs.getInstance().getEnableState() == -1) {
        }
        if (QuickNotifyPrefs.getInstance().getEnableState() == 0) {

        }
        super.onDestroy();
    }

    private void initViews() {

        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_setting);
        privacyLayout = (RelativeLayout) findViewById(R.id.privacy_setting);

        quickNotifySwitch = (SlideSwitch)findViewById(R.id.image_quicknotifybar_switch);

        setupExtra();

        setupPrivacy();
        setupFeedback();
        setupSwitch();

    }

    private void setupSwitch(){
        // Only the stored value 1 shows the switch as on; 0, -1 or any other value shows it as
        // off.
        final int quickNotifyShow = QuickNotifyPrefs.getInstance().getEnableState();
        quickNotifySwitch.setState(quickNotifyShow == 1);
        quickNotifySwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSlideOn() {
                // Switching on stores 1, sets the BaseConfig flag and enables the manager with
                // this activity as context. Switching off mirrors this with 0, false and
                // disable().
                QuickNotifyPrefs.getInstance().setEnableState(1);
                BaseConfig.getInstance().setFlag(true);
                QuickNotifyManager.getInstance().enable(SettingActivity.this);
            }

            @Override
            public void onSlideOff() {
                QuickNotifyPrefs.getInstance().setEnableState(0);
                BaseConfig.getInstance().setFlag(false);
                QuickNotifyManager.getInstance().disable();
            }
        });
    }
    /**
     * setup useragreement
     */
    private void setupPrivacy(){
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about page is styled with the app theme colour and given the country from
                // CommonUtil.
                PrivacyPolicySDK.getInstance().openAbout(SettingActivity.this, getResources().getColor(R.color.filemanager_theme_color),
                        CommonUtil.getCountry(SettingActivity.this));
            }
        });
    }

    /**
     * setup feedback
     */
    private void setupFeedback(){
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is passed here rather than the activity, which is why
                // openFeedback has to add FLAG_ACTIVITY_NEW_TASK.
                openFeedback(FileManagerApplication.getAppContext());
            }
        });
    }

    /**
     * Starts the feedback activity by its explicit class name inside this app's own package.
     * NEW_TASK is needed when the context is not an activity. Any failure to start it, such as a
     * missing activity, is printed and ignored.
     */
    public void openFeedback(Context context) {
        try {
            Intent feedbackIntent = new Intent();
            feedbackIntent.setComponent(new ComponentName(context.getPackageName(),
                    "com.ralsadex.settings.feedback.FeedbackActivity"));
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(feedbackIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.feedback_setting:

                break;
        }
    }

    /**
     * Created anew each time showWelcomeScreen runs.
     */
    private WelcomeAdHelper welcomeScreen;
    private final int initialState = 1;
    private boolean flagG = false;
    private boolean flagH = false;

    /**
     * Guards registerReceiver and unregisterReceiver so each runs at most once per start/stop
     * cycle.
     */
    private boolean receiverRegistered = false;
    private boolean homeKeyPressed = false;
    /**
     * -1 means no home or recent-apps press has been seen since this activity was created.
     */
    private long homeRecClickTime = -1;
    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. A home press and a
     * recent-apps press are treated the same way: both stamp the time and set homeKeyPressed.
     */
    private final BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        final String reasonExtra = "reason";
        final String homeKey = "homekey";
        final String recentApps = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonExtra);
                if (homeKey.equals(reason)) {
                    Logger.log("jordan11211", "SettingActivity onReceive: SYSTEM_DIALOG_REASON_HOME_KEY private");
                    homeRecClickTime = System.currentTimeMillis();
                    homeKeyPressed=true;
                } else if (recentApps.equals(reason)) {
                    Logger.log("jordan11211", "SettingActivity onReceive: SYSTEM_DIALOG_REASON_RECENT_APPS private");
                    homeRecClickTime = System.currentTimeMillis();
                    homeKeyPressed=true;
                }
            }
        }
    };
    /**
     * @see AppCompatActivity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setupExtra(){
    }


    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onStart, so presses are recorded only
        // while the activity is started.
        super.onStop();
        unregisterHomeReceiver();
    }

    @Override
    protected void onStart() {
        // time since the home or recent-apps key was last pressed
        long homeRecTime = System.currentTimeMillis() - homeRecClickTime;
        Logger.log("jordan11211", "SettingActivity onStart: " + "homeRecTime : "+homeRecTime+"--- mHomeRecClickTime : "+ homeRecClickTime+"---isInTheHomeKeyTime : "+homeKeyPressed);
        // Example: home is pressed at time T and the user returns at T+6 minutes, so 360000 >
        // 300000 and the welcome screen shows. A return at T+2 minutes does not show it. The -1
        // check stops a never-set stamp from counting as a very old press.
        if (homeRecTime > 5*60*1000 && homeRecClickTime != -1 && homeKeyPressed) {
            showWelcomeScreen();
        }
        // Clearing the flag means each recorded press can trigger at most one welcome screen.
        homeKeyPressed = false;
        super.onStart();
        // Registration happens after super.onStart, so presses are recorded again from this point
        // on.
        registerHomeReceiver();
    }

    private void showWelcomeScreen() {
        Logger.log("jordan11211", "showContent: " + "will new mWelcomeScreen");
        // The helper draws into the welcome_container frame and is given the window so it can work
        // with it. The status bar is recoloured before the helper starts.
        FrameLayout container = (FrameLayout) findViewById(R.id.welcome_container);
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.top_bar));
        welcomeScreen = new WelcomeAdHelper(this, container, window);
        welcomeScreen.start();
    }

    private void registerHomeReceiver() {
        if (!receiverRegistered) {
            try {
                IntentFilter filter =
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(systemDialogReceiver, filter);
            } catch (Exception e) {
                // unknown exception issue
            }
            // The flag is set even if registerReceiver threw. In that case the later unregister
            // attempt fails and its exception is swallowed.
            receiverRegistered = true;
        }
    }
    private void unregisterHomeReceiver() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(systemDialogReceiver);
            } catch (Exception e) {
                // unknown exception issue
            }
            receiverRegistered = false;
        }
    }

}
