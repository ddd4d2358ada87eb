/*
 * Reads the app's manifest meta-data and package info once, when the class is first loaded, and
 * exposes the results through static getters. The static block calls initChannel first because
 * every later init reads sChannel. The rest derive, from that one string, a channel id and several
 * channel-group flags, plus the test flag, the version name and code and the statistics key.
 * Meta-data reads go through getMetaData, so FileManagerApplication.getAppContext() must already
 * return a context when this class is first touched. The private fields are assigned only by the
 * init methods, which only the static block calls, so values do not change afterwards.
 */
package com.obdarel.filemanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.debug.Logger;

public class PublishVersionManager {

    /**
     * Unreplaced placeholder of the CHANNEL meta-data.
     */
    private static final String CHANNEL_VALUE = "${CHANNEL_VALUE}";

    /**
     * Unreplaced placeholder of the ISTEST meta-data.
     */
    private static final String DOMAIN_TEST_VALUE = "${ISTEST_VALUE}";

    /**
     * Ids returned by getChannelId; initChannelId pairs each with one channel name below, and a
     * channel with no pair gets an empty id.
     */
    private static final String CHANNEL_GOOGLE_PLAY_ID = "1001";
    private static final String CHANNEL_YINGYONGBAO_CN_ID = "1009";
    private static final String CHANNEL_HAWK_ID = "1010";
    private static final String CHANNEL_APPS_ID = "1011";
    private static final String CHANNEL_OVERSEA_MARKET_ID = "4001";
    private static final String CHANNEL_OVERSEA_PRELOADED_ID = "3002";
    private static final String CHANNEL_XU_ID = "1012";
    private static final String CHANNEL_TRACKER_ID = "1013";
    private static final String CHANNEL_USERCARE_ID = "1014";
    private static final String CHANNEL_SPREAD_APPS_ID = "1015";
    private static final String CHANNEL_FOTA_ID = "1016";
    private static final String CHANNEL_PHONE_GUARD_GP_ID = "1017";
    private static final String CHANNEL_CN_APPS_ID = "1018";
    private static final String CHANNEL_SILENT_APPS_ID = "1019";
    private static final String CHANNEL_CLEANER_ANDROID_ID = "1020";
    private static final String CHANNEL_BAIDUZHUSHOU_CN_ID = "1021";
    private static final String CHANNEL_BAIDU91_CN_ID = "1022";
    private static final String CHANNEL_APPS360_CN_ID = "1023";
    private static final String CHANNEL_ALIBABA_CN_ID = "1024";
    private static final String CHANNEL_MIE_PRELOAD_ID = "3007";
    private static final String CHANNEL_XIAOMI_CN_ID = "1026";
    private static final String CHANNEL_HUAWEI_CN_ID = "1027";
    /**
     * ISTEST meta-data value that marks a test build.
     */
    private static final String DOMAIN_TEST = "TEST";

    /**
     * Channel names compared against the CHANNEL meta-data: initChannelId and initIsCNVersion use
     * switch statements, which match case exactly, while the other flag initializers use
     * equalsIgnoreCase.
     */
    private static final String CHANNEL_DEV = "dev";
    private static final String CHANNEL_DEV_CN = "devCN";
    private static final String CHANNEL_TEST = "buildVersion";
    private static final String CHANNEL_APPS = "tclapps";
    private static final String CHANNEL_HAWK = "hawk";
    private static final String CHANNEL_HAWK_GP = "hawkGP";
    private static final String CHANNEL_XU = "xu";
    private static final String CHANNEL_TRACKER = "tracker";
    private static final String CHANNEL_USERCARE = "usercare";
    private static final String CHANNEL_SPREAD_APPS = "spreadapps";
    private static final String CHANNEL_FOTA = "fota";
    private static final String CHANNEL_MIE_PRELOAD = "miePreload";
    private static final String CHANNEL_PHONE_GUARD_GP = "phoneGuardGP";
    private static final String CHANNEL_CN_APPS = "cnapps";
    private static final String CHANNEL_SILENT_APPS = "silentapps";
    private static final String CHANNEL_CLEANER_ANDROID = "cleanerAndroid";
    private static final String CHANNEL_LITE_ONE_GP = "liteOneGP";
    private static final String CHANNEL_BAIDUZHUSHOU_CN = "baiduzhushou_cn";
    private static final String CHANNEL_BAIDU91_CN = "baidu91_cn";
    private static final String CHANNEL_APPS360_CN = "apps360_cn";
    private static final String CHANNEL_ALIBABA_CN = "alibaba_cn";
    private static final String CHANNEL_YINGYONGBAO_CN = "yingyongbao_cn";
    private static final String CHANNEL_XIAOMI_CN = "xiaomi_cn";
    private static final String CHANNEL_HUAWEI_CN = "huawei_cn";
    private static final String CHANNEL_OVERSEA_MARKET = "overseaMarket";
    private static final String CHANNEL_OVERSEA_PRELOADED = "overseaPreloaded";

    // -------------------------------------------------------------------------------
    // static field begins here under.
    private static boolean sIsTest;

    /**
     * The CHANNEL meta-data text, never null ("" when absent), and the id initChannelId maps it
     * to.
     */
    private static String sChannel;
    private static String sChannelId;

    /**
     * Group flags derived from sChannel; one channel may set several, e.g. "hawk" sets both
     * sIsHawkInnerChannel and sIsGpVersion.
     */
    private static boolean sIsCNVersion;
    private static boolean sIsHawkInnerChannel;
    private static boolean sIsGpVersion;
    private static boolean sIsOverseaMarketVersion;
    private static boolean sIsAlcatelSpreadVersion;

    /**
     * Version values from PackageInfo, or "" and 0 if it could not be read; statisticsAppKey holds
     * the APP_KEY meta-data or "".
     */
    private static String sVersionName;
    private static int sVersionCode;
    private static boolean sIsAppsChannel;
    private static String statisticsAppKey;
    private static boolean sIsPreloadVersion;
    private static boolean sIsXuChannel;

    static {
        // Must stay first: the other init methods read sChannel, and a switch on a null String
        // would throw NullPointerException inside the static initializer.
        initChannel();
        initIsTest();
        initChannelId();
        initIsCNVersion();
        initIsHawkInnerChannel();
        initIsGpVersion();
        initIsAppsChannel();
        initIsOverseaMarketVersion();
        initIsPreloadVersion();
        initVersionInfo();
        initStatisticsInfo();

        initIsXuChannel();
        initIsAlcatelSpreadVersion();
    }

    private static void initChannel() {
        Context context = FileManagerApplication.getAppContext();
        String channelValue = PublishVersionManager.getMetaData(context, "CHANNEL");
        // Null becomes "" so later switch and equalsIgnoreCase calls on sChannel never see null;
        // "" matches no channel name and so gets an empty id and all flags false.
        sChannel = (null == channelValue ? "" : channelValue);
    }

    private static void initIsTest() {
        Context context = FileManagerApplication.getAppContext();
        String isTestValue = PublishVersionManager.getMetaData(
                context, "ISTEST");
        // True for "TEST" in any case and also for the unreplaced placeholder, so a build whose
        // ISTEST value was never filled in counts as a test build; a missing value gives false
        // because equalsIgnoreCase(null) is false.
        sIsTest = (DOMAIN_TEST.equalsIgnoreCase(isTestValue) || DOMAIN_TEST_VALUE
                .equalsIgnoreCase(isTestValue));
    }

    private static void initStatisticsInfo() {
        Context context = FileManagerApplication.getAppContext();
        String info = PublishVersionManager.getMetaData(context, "APP_KEY");
        // Empty rather than null when APP_KEY is absent, so getStatisticsKey callers need no null
        // check.
        statisticsAppKey = null == info ? "" : info;
    }

    private static void initChannelId() {
        String channelId = "";
        // Exact, case-sensitive match: "hawk" gives CHANNEL_HAWK_ID but "Hawk" falls to default
        // and yields "", although initIsHawkInnerChannel still sets its flag for "Hawk". The
        // unreplaced placeholder and the dev and test channels share the Google Play id.
        switch (sChannel) {
            case CHANNEL_VALUE:
            case CHANNEL_TEST:
            case CHANNEL_DEV:
            case CHANNEL_DEV_CN:
            case CHANNEL_HAWK_GP:
            case CHANNEL_LITE_ONE_GP:
                channelId = CHANNEL_GOOGLE_PLAY_ID;
                break;
            case CHANNEL_HAWK:
                channelId = CHANNEL_HAWK_ID;
                break;
            case CHANNEL_APPS:
                channelId = CHANNEL_APPS_ID;
                break;
            case CHANNEL_YINGYONGBAO_CN:
                channelId = CHANNEL_YINGYONGBAO_CN_ID;
                break;
            case CHANNEL_OVERSEA_MARKET:
                channelId = CHANNEL_OVERSEA_MARKET_ID;
                break;
            case CHANNEL_OVERSEA_PRELOADED:
                channelId = CHANNEL_OVERSEA_PRELOADED_ID;
                break;
            case CHANNEL_XU:
                channelId = CHANNEL_XU_ID;
                break;
            case CHANNEL_TRACKER:
                channelId = CHANNEL_TRACKER_ID;
                break;
            case CHANNEL_USERCARE:
                channelId = CHANNEL_USERCARE_ID;
                break;
            case CHANNEL_SPREAD_APPS:
                channelId = CHANNEL_SPREAD_APPS_ID;
                break;
            case CHANNEL_FOTA:
                channelId = CHANNEL_FOTA_ID;
                break;
            case CHANNEL_PHONE_GUARD_GP:
                channelId = CHANNEL_PHONE_GUARD_GP_ID;
                break;
            case CHANNEL_CN_APPS:
                channelId = CHANNEL_CN_APPS_ID;
                break;
            case CHANNEL_SILENT_APPS:
                channelId = CHANNEL_SILENT_APPS_ID;
                break;
            case CHANNEL_CLEANER_ANDROID:
                channelId = CHANNEL_CLEANER_ANDROID_ID;
                break;
            case CHANNEL_MIE_PRELOAD:
                channelId = CHANNEL_MIE_PRELOAD_ID;
                break;
            case CHANNEL_BAIDUZHUSHOU_CN:
                channelId = CHANNEL_BAIDUZHUSHOU_CN_ID;
                break;
            case CHANNEL_BAIDU91_CN:
                channelId = CHANNEL_BAIDU91_CN_ID;
                break;
            case CHANNEL_APPS360_CN:
                channelId = CHANNEL_APPS360_CN_ID;
                break;
            case CHANNEL_ALIBABA_CN:
                channelId = CHANNEL_ALIBABA_CN_ID;
                break;
            case CHANNEL_XIAOMI_CN:
                channelId = CHANNEL_XIAOMI_CN_ID;
                break;
            case CHANNEL_HUAWEI_CN:
                channelId = CHANNEL_HUAWEI_CN_ID;
                break;
            default:
                break;
        }

        sChannelId = channelId;
    }

    private static void initIsCNVersion() {
        // Only the seven *_cn channels and devCN set the flag, matched case-sensitively; "dev"
        // itself leaves it false.
        switch (sChannel) {
            case CHANNEL_YINGYONGBAO_CN:
            case CHANNEL_BAIDUZHUSHOU_CN:
            case CHANNEL_BAIDU91_CN:
            case CHANNEL_APPS360_CN:
            case CHANNEL_ALIBABA_CN:
            case CHANNEL_XIAOMI_CN:
            case CHANNEL_HUAWEI_CN:
            case CHANNEL_DEV_CN:
                sIsCNVersion = true;
                break;
            default:
                sIsCNVersion = false;
                break;
        }
    }

    private static void initIsHawkInnerChannel() {
        sIsHawkInnerChannel = sChannel.equalsIgnoreCase(CHANNEL_HAWK);
    }

    private static void initIsGpVersion() {
        // Set for hawkGP, hawk, xu and cleanerAndroid in any case; other names ending in GP, such
        // as liteOneGP or phoneGuardGP, leave it false.
        sIsGpVersion = (sChannel.equalsIgnoreCase(CHANNEL_HAWK_GP)
                || sChannel.equalsIgnoreCase(CHANNEL_HAWK)
                || sChannel.equalsIgnoreCase(CHANNEL_XU)
                || sChannel.equalsIgnoreCase(CHANNEL_CLEANER_ANDROID));
    }

    private static void initIsXuChannel() {
        sIsXuChannel = sChannel.equalsIgnoreCase(CHANNEL_XU);
    }

    private static void initIsAppsChannel() {
        sIsAppsChannel = sChannel.equalsIgnoreCase(CHANNEL_APPS);
    }

    private static void initIsOverseaMarketVersion() {
        // True for the CHANNEL_APPS and overseaMarket channels, so a channel that sets
        // sIsAppsChannel also sets this flag.
        sIsOverseaMarketVersion = (sChannel.equalsIgnoreCase(CHANNEL_APPS)
                || sChannel.equalsIgnoreCase(CHANNEL_OVERSEA_MARKET));
    }

    private static void initIsAlcatelSpreadVersion() {
        // Seven channels set this flag, compared ignoring case; each of them still maps to its own
        // id in initChannelId.
        sIsAlcatelSpreadVersion =
                (sChannel.equalsIgnoreCase(CHANNEL_TRACKER)
                        || sChannel.equalsIgnoreCase(CHANNEL_USERCARE)
                        || sChannel.equalsIgnoreCase(CHANNEL_SPREAD_APPS)
                        || sChannel.equalsIgnoreCase(CHANNEL_FOTA)
                        || sChannel.equalsIgnoreCase(CHANNEL_MIE_PRELOAD)
                        || sChannel.equalsIgnoreCase(CHANNEL_PHONE_GUARD_GP)
                        || sChannel.equalsIgnoreCase(CHANNEL_SILENT_APPS));
    }

    public static String getStatisticsKey() {
        return statisticsAppKey;
    }

    private static void initIsPreloadVersion() {
        // Only overseaPreloaded counts here; miePreload sets the spread flag above instead.
        sIsPreloadVersion = sChannel.equalsIgnoreCase(CHANNEL_OVERSEA_PRELOADED);
    }

    private static void initVersionInfo() {
        Context context = FileManagerApplication.getAppContext();
        try {
            // Flags 0 ask for basic package info only; any failure, such as NameNotFoundException,
            // lands in the catch and leaves "" and 0.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            sVersionName = pInfo.versionName;
            sVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            sVersionName = "";
            sVersionCode = 0;
        }

    }

    // -------------------------------------------------------------------------------
    // Public static getter here under.
    public static boolean isTest() {
        return sIsTest;
    }

    public static String getChannel() {
        return sChannel;
    }

    /**
     * Empty for any channel that initChannelId does not list, including differently cased names.
     */
    public static String getChannelId() {
        return sChannelId;
    }

    public static boolean isCNVersion() {
        return sIsCNVersion;
    }

    public static boolean isGpVersion() {
        return sIsGpVersion;
    }

    public static boolean isOverseaMarketVersion() {
        return sIsOverseaMarketVersion;
    }

    public static boolean isAlcatelSpreadVersion() {
        return sIsAlcatelSpreadVersion;
    }

    public static boolean isPreloadVersion() {
        return sIsPreloadVersion;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    // ---------------------------------------------------------------------------------
    public static String getMetaData(Context context, String key) {
        // Returns the meta-data value for key as text via toString, so an integer entry comes back
        // as its decimal digits; returns null when there is no metaData bundle, no such key, or
        // the lookup throws.
        ApplicationInfo ai = null;
        // Called outside the try, so a null context throws here instead of returning null; from
        // the static block that surfaces as ExceptionInInitializerError.
        PackageManager pm = context.getPackageManager();
        String value = null;
        Object metaValue = null;

        try {
            ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (ai != null && ai.metaData != null) {
                metaValue = ai.metaData.get(key);
            }
            if (metaValue == null) {
                return value;
            }
        } catch (Exception e) {
            // The failure is logged with the key and reaches the caller only as a null result.
            Logger.logException(e);
            Logger.d("ContextUtils",
                    "Could not read the name(%s) in the manifest file.", key);
            return value;
        }
        value = metaValue.toString();
        return value;
    }

}
