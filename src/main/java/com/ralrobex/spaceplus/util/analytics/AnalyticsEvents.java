/*
 * Defines the analytics event names as string constants and sends them to FAStats. reportEvent
 * sends every call, while reportEventOncePerDay sends at most once per rolling 24-hour window per
 * name. Both only report when AnalyticsConfig.isEnabled() is true, and both log the name through
 * NLog.e first. Each event carries one Bundle parameter, content_type with the value "count". The
 * once-per-day path persists its last send time through FeatureSwitch, using the event name itself
 * as the key.
 */
package com.ralrobex.spaceplus.util.analytics;

import android.os.Bundle;

import com.ralrobex.spaceplus.config.AnalyticsConfig;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralsadex.faext.FAStats;
import com.ralsadex.framework.log.NLog;

public class AnalyticsEvents {
    /**
     * The string value, not the field name, is what reaches FAStats.logEvent as the title.
     * Changing a value therefore renames the event and also starts a fresh throttle history for
     * it. The fields are not final, so any assignment at runtime changes what gets reported.
     */
    public static String toolbarAnalyzePv = "toolbar_analyze_pv";

    public static String analyzePv = "analyze_pv";
    public static String analyzeCardPv = "analyze_card_pv";
    public static String analyzeIconPv = "analyze_icon_pv";
    public static String analyzeCardClosePv = "analyze_card_close_pv";
    public static String analyzeScanResultPv = "analyze_scan_result_pv";
    public static String analyzeScanResultCardPv = "analyze_scan_result_card_pv";
    public static String analyzeScanResultIconPv = "analyze_scan_result_iocn_pv";
    public static String analyzeScanResultToolbarPv = "analyze_scan_result_toolbar_pv";
    
    public static String analyzeResultJunkcleanPv = "analyze_reult_junkclean_pv";
    public static String analyzeResultLargePv = "analyze_reult_large_pv";
    public static String analyzeResultRedundantPv = "analyze_reult_redundant_pv";
    public static String analyzeResultRecentPv = "analyze_reult_recent_pv";
    public static String analyzeResultIdlePv = "analyze_reult_idle_pv";
    public static String analyzeResultDuplicatePv = "analyze_reult_duplicate_pv";
    public static String analyzeResultAllPv = "analyze_reult_all_pv";
    
    public static String toolbarEnterPv = "toolbar_enter_pv";
    public static String toolbarFilesPv = "toolbar_files_pv";
    public static String toolbarJunkcleanPv = "toolbar_junkclean_pv";
    public static String toolbarPhoneboostPv = "toolbar_phoneboost_pv";
    public static String toolbarCameraPv = "toolbar_camera_pv";
    public static String toolbarWeatherPv = "toolbar_weather_pv";
    public static String toolbarFlashlightPv = "toolbar_flashlight_pv";
    
    public static String sidebarRatePv = "sidebar_rate_pv";
    public static String sidebarUpdatePv = "sidebar_update_pv";
    public static String sidebarJunkcleanPv = "sidebar_junkclean_pv";
    public static String sidebarPhoneboostPv = "sidebar_phoneboost_pv";
    public static String sidebarSettingPv="sidebar_setting_pv";
    public static String  sidebarSettingToolbarOnUv="sidebar_setting_toolbar_on_uv";
    public static String  sidebarSettingToolbarOffUv="sidebar_setting_toolbar_off_uv";
    
    public static String fileSharePv = "file_share_pv";
    public static String fileCopyPv = "file_copy_pv";
    public static String fileMovePv = "file_move_pv";
    public static String fileDeletePv = "file_delete_pv";
    public static String fileMorePv = "file_more_pv";
    public static String fileRenamePv = "file_rename_pv";
    public static String fileDetailPv = "file_detail_pv";
    public static String fileShortcutPv = "file_shortcut_pv";
    public static String filePrivatePv = "file_private_pv";
    public static String fileFavouritePv = "file_favourite_pv";
    public static String fileCompressPv = "file_compress_pv";

    public static String junkcleanPv = "junkclean_pv";
    public static String junkcleanBackExitPv = "junkclean_back_exit_pv";
    public static String junkcleanOtherExitPv = "junkclean_other_exit_pv";
    public static String junkcleanScanResultPv = "junkclean_scan_result_pv";
    public static String junkcleanScanResultCleanPv = "junkclean_scan_result_clean_pv";
    public static String junkcleanCleanupResultPv = "junkclean_cleanup_result_pv";

    public static String phoneboostPv = "phoneboost_pv";
    public static String phoneboostBackExitPv = "phoneboost_back_exit_pv";
    public static String phoneboostOtherExitPv = "phoneboost_other_exit_pv";
    public static String phoneboostScanResultPv = "phoneboost_scan_result_pv";
    public static String phoneboostScanResultAdvanceEnPv = "phoneboost_scan_result_advance_en_pv";
    public static String phoneboostScanResultCleanPv = "phoneboost_scan_result_clean_pv";
    public static String phoneboostCleanupResultPv = "phoneboost_cleanup_result_pv";

    public static String functionUnion1Uv = "function_union_1_uv";

    public static String upgradePopupPv = "upgrade_popup_pv";
    public static String upgradePopupUpdatePv = "upgrade_popup_update_pv";
    public static String upgradePopupUplaterPv = "upgrade_popup_uplater_pv";
    
    public static String ratePopupPv = "rate_popup_pv";
    public static String ratePopupGoodPv = "rate_popup_good_pv";

    /**
     * No de-duplication happens here: calling it twice with the same title sends two events.
     */
    public static void reportEvent(String title) {
        if (AnalyticsConfig.isEnabled()) {
            NLog.e("filemanagertest_adsdk","埋点上传 ,title is :" + title);
            Bundle params = new Bundle();
            params.putString("content_type", "count");
            //上报内容
            FAStats.logEvent(title, params);
        }
    }
    
	public static void reportEventOncePerDay(String title) {
        // A name never sent before reads 0L, so its first call always passes the time check.
        long lastTime = FeatureSwitch.getLong(title, 0L);
        // The window is 86,400,000 ms, which fits in int, and it is rolling rather than
        // calendar-based. For example, a send at 23:00 blocks a call at 01:00 the next day. If the
        // clock is moved backwards, the difference is negative and sends are skipped until the
        // clock catches up.
        if (System.currentTimeMillis() - lastTime >= 1000 * 60 * 60 * 24) {
            if (AnalyticsConfig.isEnabled()) {
				// The timestamp is only stored when analytics is enabled, so calls made while
				// disabled do not start the 24-hour wait.
				FeatureSwitch.putLong(title, System.currentTimeMillis());
				NLog.e("filemanagertest_adsdk","埋点上传 ,title is :" + title);
				Bundle params = new Bundle();
				params.putString("content_type", "count");
				//上报内容
				FAStats.logEvent(title, params);
            }
        }
    }

}
