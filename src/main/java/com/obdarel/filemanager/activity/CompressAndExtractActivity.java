/*
 * Shows the result of a compress or extract operation, picked by the "compress_or_uncompress"
 * string extra, and finishes when the back button is tapped. onCreate binds the views and maps the
 * extra to an image, a title and resultType 1 to 4. It then registers a receiver for system-dialog
 * closes. resultReady is true only when one of the four known tags matched. adDisplayed is
 * refreshed on each resume from whether the ad container holds a child view. The back button, the
 * back key and the home or recent-apps broadcasts each clear interceptEnabled once a result is
 * ready and no ad is shown.
 */
package com.obdarel.filemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarel.filemanager.R;

public class CompressAndExtractActivity extends AppCompatActivity {

    private FrameLayout adLayout;
    private ImageView resultImage;
    private ImageView backButton;
    private LinearLayout centerLayout;
    private TextView titleView;

    /**
     * Set on every resume from the ad container's child count, and read by every back and home
     * path.
     */
    private boolean adDisplayed = false;
    private boolean resultReady = false;
    /**
     * 0 means no recognised tag. 1 is compress succeeded, 2 compress failed, 3 extract succeeded
     * and 4 extract failed.
     */
    private int resultType = 0;
    /**
     * False until the first onResume, so only later resumes, such as a return from the home
     * screen, take the relayout branch.
     */
    private boolean resumed = false;
    /**
     * Starts true and is only ever cleared, so the home and recent-apps branches act at most once
     * per instance; the back paths clear it without checking it.
     */
    private boolean interceptEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compress_and_extract);
        resumed = false;
        // Views must be bound before applyResultFromIntent, because it writes to resultImage and
        // titleView.
        bindViews();
        applyResultFromIntent();

        IntentFilter systemFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver, systemFilter);
        // Derived after the switch has run. A missing extra or an unknown tag leaves resultType at
        // 0, so resultReady stays false and none of the guarded paths run.
        resultReady = resultType != 0;
    }

    /**
     * A null intent, a missing extra or an unknown tag leaves the views at the layout's initial
     * content and resultType unchanged.
     */
    private void applyResultFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String resultTag = intent.getStringExtra("compress_or_uncompress");
            if (resultTag != null) {
                switch (resultTag) {
                    default:
                        break;
                    case "compress_succeed":
                        resultImage.setImageResource(R.drawable.successfully_extracted);
                        titleView.setText(R.string.main_zip_the_file_successfully);
                        resultType = 1;
                        break;
                    case "compress_unsucceed":
                        resultImage.setImageResource(R.drawable.unsuccessfully_extracted);
                        titleView.setText(R.string.main_zip_the_file_failed);
                        resultType = 2;
                        break;
                    case "uncompress_succeed":
                        resultImage.setImageResource(R.drawable.successfully_extracted);
                        titleView.setText(R.string.main_unzip_the_file_successfully);
                        resultType = 3;
                        break;
                    case "uncompress_unsucceed":
                        resultImage.setImageResource(R.drawable.unsuccessfully_extracted);
                        titleView.setText(R.string.main_unzip_the_file_failed);
                        resultType = 4;
                        break;
                }
            }
        }
    }

    private void bindViews() {
        adLayout = findViewById(R.id.fl_compress_ad_layout);
        resultImage = findViewById(R.id.iv_result);
        backButton = findViewById(R.id.iv_back);
        centerLayout = findViewById(R.id.ll_center_layout);
        titleView = findViewById(R.id.tv_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires that a result was shown and that no ad view is present; finish() runs
                // in every case.
                if (!adDisplayed && resultReady) {
                    interceptEnabled = false;
                    switch (resultType) {
                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            break;
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any child view in the ad container counts as a displayed ad.
        adDisplayed = adLayout.getChildCount() > 0;
        // The first resume only sets the flag, since onCreate has just laid out the screen. Later
        // resumes without an ad stretch the center layout.
        if (resumed) {
            if (!adDisplayed) {
                // MATCH_PARENT in both directions, anchored above the ad container, lets the
                // center content fill the space the empty ad slot leaves.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.fl_compress_ad_layout);
                // Cleared first so a running animation does not keep drawing the old frame while
                // the params change.
                centerLayout.clearAnimation();
                centerLayout.setLayoutParams(layoutParams);
            }
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws, so the two must stay matched.
        unregisterReceiver(systemDialogReceiver);
        resultType = 0;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the flag on a back press, then passes the key to the superclass, which handles
        // back navigation as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !adDisplayed && resultReady) {
            interceptEnabled = false;
            switch (resultType) {
                case 1:
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells a home key press apart
     * from opening recent apps; other reasons are ignored.
     */
    private final BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKeyReason = "homekey";
        final String recentAppsReason = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonKey);
                if (homeKeyReason.equals(reason)) {
                    // Both reasons share one guard. interceptEnabled must still be true, so only
                    // the first home or recent-apps event after a result is shown passes it.
                    if (interceptEnabled && !adDisplayed && resultReady) {
                        interceptEnabled = false;
                        switch (resultType) {
                            case 1:
                            case 2:
                            case 3:
                            default:
                                break;
                            case 4:
                                break;
                        }
                    }
                } else if (recentAppsReason.equals(reason)) {
                    if (interceptEnabled && !adDisplayed && resultReady) {
                        interceptEnabled = false;
                        switch (resultType) {
                            case 1:
                            case 2:
                            case 3:
                            default:
                                break;
                            case 4:
                                break;
                        }
                    }
                }
            }
        }
    };
}
