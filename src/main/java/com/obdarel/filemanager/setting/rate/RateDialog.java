/*
 * Decides whether a rate-the-app prompt should appear, which of three variants to use, and builds
 * and shows it. checkState reads network availability and RatePrefs counters, thresholds and
 * flags. It returns -1 for no prompt, 1 for the clean-size variant, 2 for the trigger-count
 * variant and 3 for the final variant. checkAndShow passes that result to createDialog, and
 * showFromPreset rebuilds from the last stored clean size instead. createDialog returns this only
 * after the dialog is built, and show then records the show time and per-type counters. The star
 * button opens Play Store rating and records rated flags, the "not" button opens feedback, and
 * close only dismisses.
 */
package com.obdarel.filemanager.setting.rate;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.spaceplus.setting.rate.RatePrefs;
import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.debug.DebugConfig;
import com.obdarel.filemanager.debug.Logger;
import com.obdarel.filemanager.utils.DialogUtil;
import com.obdarel.filemanager.utils.OpenThirdPartyActivityUtils;
import com.obdarel.filemanager.utils.ResUtil;
import com.ralsadex.framework.network.NetworkHelper;

public class RateDialog implements View.OnClickListener{
    private Context context;
    private AlertDialog dialog;
    private int dialogType;

    /**
     * Returns null when no prompt is due, so callers must check for null before calling show.
     */
    public RateDialog checkAndShow() {
        int state = checkState();
        String pkgSize = RatePrefs.getPendingCleanSize();
        if (state > 0) {
            return createDialog(state, pkgSize);
        }
        return null;
    }

    /**
     * for  dismissHeader notify times
     * @return
     */
    public RateDialog showFromPreset() {
        String pkgSize = RatePrefs.getLastShownCleanSize();
        // A stored size rebuilds the size variant (1) with that same text. An empty one falls back
        // to the count variant (2).
        int type = (TextUtils.isEmpty(pkgSize) ? 2 : 1);
        return createDialog(type, pkgSize);
    }


    public RateDialog(Context context) {
        this.context = context;
    }

    private RateDialog createDialog(int type, String pkgSize) {
        // The popup view event is reported before building, so it is counted even when building
        // fails.
        AnalyticsEvents.reportEvent(AnalyticsEvents.ratePopupPv);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        try {
            // The dialog is not cancelable, so outside touches do not close it; the back key is
            // handled by the key listener below. An exception from buildView, such as an empty
            // size for type 1 or an unknown type, leaves dialog null and makes this method return
            // null.
            dialog = dialogBuilder.setCancelable(false).setView(buildView(type, pkgSize)).create();
            Window window = dialog.getWindow();
            // The window background is made transparent so only the inflated layout's own drawing
            // shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.style.dialog_anim);
            this.dialogType = type;
        } catch (Exception e) {
            this.dialog = null;
            e.printStackTrace();
            return null;
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean back = false;
                // Back goes through dismiss(), which also clears context. Returning true consumes
                // the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    back = true;
                    dismiss();
                }
                return back;
            }
        });
        return this;
    }

    /**
     * show
     */
    public void show() {
        // RatePrefs bookkeeping runs only when DialogUtil.showWithState reports success. Type 3
        // updates only the shared show time and count.
        if (DialogUtil.showWithState(dialog)) {
            RatePrefs.setLastShowTime(System.currentTimeMillis());
            RatePrefs.onDialogShown();
            if (dialogType == 1) {
                RatePrefs.onSizeDialogShown();
            } else if (dialogType == 2) {
                RatePrefs.onCountDialogShown();
            }
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // After this the instance has no context and cannot build another dialog.
        this.context = null;
    }

    private View buildView(int type, String pkgSize) throws Exception {
        View view = LayoutInflater.from(context).inflate(R.layout.main_dialog_rate, null);

        TextView tips = (TextView) view.findViewById(R.id.tips);
        ImageView star = (ImageView) view.findViewById(R.id.star);
        ImageView five = (ImageView) view.findViewById(R.id.five_star);

        view.findViewById(R.id.not_btn).setOnClickListener(this);
        view.findViewById(R.id.star_btn).setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        switch (type) {
            case 1:
                // Type 1 needs a non-empty size. The first occurrence of the size inside the
                // formatted tip is coloured: if "120MB" starts at index 8, the span covers 8 to
                // 13. If the size does not appear in the tip, indexOf gives -1, setSpan throws,
                // and createDialog returns null.
                if (!TextUtils.isEmpty(pkgSize)) {
                    String text = ResUtil.getString(R.string.main_dlg_rate_tips, pkgSize);
                    if (!TextUtils.isEmpty(text)) {
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        style.setSpan(new ForegroundColorSpan(
                                ResUtil.getColor(R.color.main_gp_dlg_cleansize_color)),
                                text.indexOf(pkgSize), text.indexOf(pkgSize) + pkgSize.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tips.setText(style);
                    }
                } else {
                    throw new RuntimeException("build cleansize empty");
                }
                five.setVisibility(View.VISIBLE);
                // The shown size is stored so showFromPreset can rebuild type 1. Types 2 and 3
                // store "" so a preset rebuild yields type 2.
                RatePrefs.setLastShownCleanSize(pkgSize);
                break;

            case 2:
                tips.setText(ResUtil.getString(R.string.main_dlg_rate_tips2));
                five.setVisibility(View.VISIBLE);
                RatePrefs.setLastShownCleanSize("");
                break;
            case 3:
                // The final variant swaps the top image, hides the five-star image and uses a Play
                // Store wording with no size.
                star.setImageResource(R.drawable.rate_top_dialogs);
                five.setVisibility(View.GONE);
                tips.setText(R.string.main_rating_us_on_play_store);

                RatePrefs.setLastShownCleanSize("");
                break;
            default:
                throw new RuntimeException("build type error");
        }
        return view;
    }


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
            // Only the dialog is dismissed here, not the whole instance, so context is still set
            // for opening Play Store. Type 3 records only the prompted flag.
            case R.id.star_btn:
                AnalyticsEvents.reportEvent(AnalyticsEvents.ratePopupGoodPv);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // jump to google play
                OpenThirdPartyActivityUtils.openGooglePlayRate(context);

                RatePrefs.markRatePrompted();
                if (dialogType == 1) {
                    RatePrefs.onSizeDialogRated();
                } else if (dialogType == 2) {
                    RatePrefs.onCountDialogRated();
                }
                break;
            case R.id.not_btn:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Feedback opens with the application context, not the stored one.
                openFeedback(FileManagerApplication.getAppContext());
                if (dialogType == 1) {
                }else if (dialogType == 2) {
                }
                break;

            case R.id.close_btn:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (dialogType == 1) {
                }else if (dialogType == 2) {
                }
                break;
            default:
                break;

        }

    }

    /**
     * Order matters: a missing network and the "prompted and final-prompted" pair both end
     * checking before any thresholds are read. Some branches mark flags in RatePrefs at decision
     * time, before the dialog is built or shown.
     */
    public int checkState() {
        // no network, do not show
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()){
            if (DebugConfig.isDebug()) {
                Logger.logFormat("jordan123", "Networ error: \u7f51\u7edc\u5f02\u5e38\u4e0d\u5f39\u7a97");
            }
            return -1;
        }
        if (RatePrefs.isRatePrompted() && RatePrefs.isFinalPrompted()) {
            if (DebugConfig.isDebug()) {
                Logger.logFormat("jordan123", "will NomoreShow");
            }
            return -1;
        }

        long sizeCommon = RatePrefs.getCommonCleanSize();
        long sizeApps   = RatePrefs.getAppsCleanSize();

        final long threshold_common = RatePrefs.getCommonSizeThreshold();
        final long threshold_total  = RatePrefs.getTotalSizeThreshold();
        boolean isClock  = RatePrefs.isClockMode();
        boolean flag4Or5 = RatePrefs.isRated4Or5();
        long timeInterval = RatePrefs.getShowInterval();
        // A stored interval of 0 falls back to one day, 24*60*60*1000 = 86,400,000 ms.
        if (timeInterval == 0) {
            timeInterval = 24 * 60 * 60 * 1000;
        }

        int triggerCount        = RatePrefs.getTriggerCount();
        int junkTriggerCount    = RatePrefs.getJunkTriggerCount();
        int boostTriggerCount   = RatePrefs.getBoostTriggerCount();

        if (DebugConfig.isDebug()) {
            Logger.logFormat("jordan123", "checkState: triggerCount :" + triggerCount + "--junkTriggerCount : " + junkTriggerCount +
                    "--boostTriggerCount : " + boostTriggerCount);
        }

        if (!isClock) {
            if (!flag4Or5) {
                int totalShowCount_level_01 = RatePrefs.getTriggerThreshold();
                int shouldshowCount = RatePrefs.getCleanTriggerThreshold();

                // Size trigger example: common 50 and apps 80 with thresholds 100 and 120 give 130
                // > 120, so the result is 1. This branch checks neither the interval nor the
                // prompted flag.
                if (sizeCommon > threshold_common || (sizeApps + sizeCommon) > threshold_total) {
                    return 1;
                }
                // The result is -1 only while all three counts are below their thresholds; once
                // any count reaches its threshold, the count variant (2) is returned.
                if (triggerCount < totalShowCount_level_01 &&
                        junkTriggerCount < shouldshowCount &&
                        boostTriggerCount < shouldshowCount) {
                    return -1;
                } else {
                    return 2;
                }
            } else {
                // After a 4 or 5 rating, the size prompt is offered once, only if not yet
                // prompted, not count-rated, the interval has passed and a size threshold is
                // exceeded.
                if (!RatePrefs.isRatePrompted() && !RatePrefs.isCountDialogRated()
                        && System.currentTimeMillis() - RatePrefs.getLastShowTime() > timeInterval
                        && (sizeCommon > threshold_common || (sizeApps + sizeCommon) > threshold_total)) {
                    RatePrefs.markRatePrompted();
                    return 1;
                }
                // The final prompt (3) follows a size or count rating, needs at least one trigger
                // and an elapsed interval, and is marked so it comes only once.
                if (RatePrefs.isSizeDialogRated() || RatePrefs.isCountDialogRated()) {
                    if (!RatePrefs.isFinalPrompted()) {
                        if (triggerCount > 0) {
                            if (System.currentTimeMillis() - RatePrefs.getLastShowTime() > timeInterval) {
                                RatePrefs.markFinalPrompted();
                                return 3;
                            }
                        }
                    }
                }
            }
        } else {
            // Clock mode skips the size test and offers the count variant once, after a trigger
            // and an elapsed interval.
            if (!RatePrefs.isSizeDialogRated() && !RatePrefs.isRatePrompted()) {
                if (triggerCount > 0) {
                    if (System.currentTimeMillis() - RatePrefs.getLastShowTime() > timeInterval) {
                        RatePrefs.markRatePrompted();
                        return 2;
                    }
                }
            } else if (RatePrefs.isSizeDialogRated() || RatePrefs.isCountDialogRated()) {
                if (!RatePrefs.isFinalPrompted()) {
                    if (triggerCount > 0) {
                        if (System.currentTimeMillis() - RatePrefs.getLastShowTime() > timeInterval) {
                            RatePrefs.markFinalPrompted();
                            return 3;
                        }
                    }
                }
            }
        }

        // Reached when no branch chose a variant, so no prompt is shown.
        return -1;
    }


}
