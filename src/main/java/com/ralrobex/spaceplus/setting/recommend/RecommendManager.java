/*
 * Builds the ordered lists of recommendation cards shown on several result screens, choosing the
 * builder from an integer card condition. getDisplayRecommendList hands the request to
 * getRecommendListByType, which picks a per-screen builder and may first turn on the ad flag from
 * a feature switch. Each builder gathers device readings through ModuleDelegate calls,
 * StorageUtils and VirusCounter inside a try block, then compares them with fixed thresholds to
 * append cards made by DisplayFactory. A delegate failure leaves the defaults for every reading
 * not yet taken, and those defaults are set so most threshold cards do not fire. The manager is a
 * lazily created singleton and holds no state between builds other than its CardCondition.
 */
package com.ralrobex.spaceplus.setting.recommend;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.ralrobex.spaceplus.ad.util.AdCheckUtil;
import com.ralrobex.spaceplus.ad.adver.ad.AdConfig;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.base.view.virus.VirusCounter;
import com.ralrobex.spaceplus.card.CardCondition;
import com.ralrobex.spaceplus.system.permission.PermissionChecker;
import com.ralrobex.spaceplus.FeatureChecker;
import com.ralrobex.spaceplus.delegate.DelegateException;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.main.bean.StorageInfo;
import com.ralrobex.spaceplus.setting.recommend.bean.DisplayFactory;
import com.ralrobex.spaceplus.setting.recommend.bean.JunkScanInfoBean;
import com.ralrobex.spaceplus.setting.recommend.bean.RecommendDisplayBean;
import com.ralrobex.spaceplus.setting.recommend.bean.RecommendInfoBean;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.ralrobex.spaceplus.util.StorageUtils;
import com.ralrobex.spaceplus.util.analytics.EventTracker;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;

public class RecommendManager {
    private final Object lock = new Object();
    private static final String TAG = RecommendManager.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile RecommendManager instance;

    private RecommendManager() {
    }

    public static RecommendManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }

        return instance;
    }

    public void onRecommendChanged(int ruleId) {
    }

    /**
     * Only hasAdCard reads this object; the builders' int parameters named cardCondition shadow it
     * inside those methods.
     */
    private CardCondition cardCondition = new CardCondition();

    private ArrayList<RecommendInfoBean> recommendInfoList = null;

    /**
     * 首页的卡片推荐条件
     */
    private ArrayList<RecommendDisplayBean> getMainRecommendList(int cardCondition, boolean isAdEnabled) {

        // Resulting order: first ad slot (if the flag is false), at most one storage card, at most
        // one boost card, the smart-charge card, the virus card, the permission card, the 9001
        // card, then the second ad slot.
        ArrayList<RecommendDisplayBean> displayList = new ArrayList<RecommendDisplayBean>();
        //广告位
        if (!isAdEnabled) {
            DisplayFactory.appendResultCardBean0006(displayList, cardCondition, 1);
        }

        // Defaults used if a delegate call throws: 100% storage fails both percentage checks, 100
        // MB junk is under the 500 limit, and a boost time of 0 blocks the 3003 card; readings
        // taken before the failure keep their real values.
        int storagePercent = 100;
        long rubbish = 100;
        long lastBoostTime = 0;
        int virusNum = 0;
        int totalScore = 0;
        boolean isSmartChargeOpen = false;
        boolean isPermissionsPass = false;

        try {
            //垃圾体积
            Bundle junkBundle = new Bundle();
            junkBundle.putInt("junkSizeType", 1);
            // The returned bundle replaces junkBundle and is passed as the request of the boost
            // call, whose result is in turn passed to the score call, so these calls run in a
            // fixed chain.
            junkBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.junk", 10000, junkBundle);
            // Divided by 1024 twice with integer division, giving megabytes; for example 734003200
            // becomes 700, which passes the 500 check below.
            rubbish = junkBundle.getLong("junkSize") / 1024 / 1024;

            //最近一次加速时间
            Bundle boostBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 3, junkBundle);
            lastBoostTime = boostBundle.getLong("result");

            //病毒数量
            virusNum = VirusCounter.getVirusCount();

            //评分
            Bundle scoreBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 0, boostBundle);
            totalScore = scoreBundle.getInt("result");

            //存储占用率
            StorageInfo item = StorageUtils.getStorageInfo();
            // The double cast avoids integer division; for example used 45 and total 60 gives 75.
            storagePercent = (int) (100 * ((double) item.used / item.total));

            isPermissionsPass = PermissionChecker.isGranted(SpaceApplication.getContext());

            Bundle smartChargeBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.screenlock", 10000, null);
            isSmartChargeOpen = smartChargeBundle.getBoolean("key_smart_charge_enabled");
        } catch (DelegateException e) {
            e.printStackTrace();
        }
        // Whole days since the first run; getFirstRunTime records the current time if none is
        // stored, so the first call yields 0.
        long unUseTime = (System.currentTimeMillis() - RecommendPrefs.getInstance().getFirstRunTime()) / DateUtils.DAY_IN_MILLIS;
        // At most one storage card, in this priority: under 5% gives 1005, at least 7 days since
        // first run gives 1004, under 20% gives 1003, over 500 MB junk gives 1002. For example 12%
        // storage, 3 days and 800 MB gives 1003, not 1002.
        if (storagePercent < 5) {
            displayList.add(DisplayFactory.resultCardBean1005(String.valueOf(storagePercent)));
        } else if (RecommendPrefs.getInstance().getFirstRunTime() != 0 && unUseTime >= 7) {
            displayList.add(DisplayFactory.resultCardBean1004(String.valueOf(unUseTime)));
        } else if (storagePercent < 20) {
            displayList.add(DisplayFactory.resultCardBean1003(String.valueOf(storagePercent)));
        } else if (rubbish > 500) {
            displayList.add(DisplayFactory.resultCardBean1002(String.valueOf(rubbish)));
        }

        /**
         * 加速引擎
         */
        int days = (int) ((System.currentTimeMillis() - lastBoostTime) / DateUtils.DAY_IN_MILLIS);
        // A score above 70 gives 3002 with 100 minus the score, e.g. score 80 shows "20";
        // otherwise 3003 needs a recorded boost time (with 0 the day count is measured from the
        // epoch), more than 7 days since it, and a score above 20.
        if (100 - totalScore < 30) {
            displayList.add(DisplayFactory.resultCardBean3002(String.valueOf(100 - totalScore)));
        } else if (lastBoostTime != 0 && days > 7 && totalScore > 20) {
            displayList.add(DisplayFactory.resultCardBean3003(String.valueOf(days)));
        }


        // isSmartChargeOpen defaults to false, so if the delegate calls fail the 2001 card still
        // appears whenever the lockscreen feature is on.
        if (!isSmartChargeOpen && FeatureChecker.isFeatureEnabled(SpaceApplication.getContext(), "lockscreen")) {
            displayList.add(DisplayFactory.resultCardBean2001());
        }

        if (virusNum > 0) {
            displayList.add(DisplayFactory.resultCardBean7002(String.valueOf(virusNum)));
        }

        // SDK_INT above 18 means API 19 and later; isPermissionsPass defaults to false, so a
        // failed call before the check also shows the 11001 card.
        if (Build.VERSION.SDK_INT > 18 && !isPermissionsPass) {
            displayList.add(DisplayFactory.resultCardBean11001());
        }

        // The 9001 card is added unconditionally.
        displayList.add(DisplayFactory.resultCardBean9001());

        // Unlike the first ad slot, this second one also needs AdConfig.isAdvertisementEnabled().
        if (!isAdEnabled && AdConfig.isAdvertisementEnabled()) {
            DisplayFactory.appendResultCardBean0006(displayList, cardCondition, 2);
        }
        return displayList;
    }

    /**
     * 加速告警推荐列表
     */
    private ArrayList<RecommendDisplayBean> getBoostRecommendList(int cardCondition, boolean isAdEnabled) {
        // Cards here are only the optional first ad slot and the rate card; the readings gathered
        // below only decide which EventTracker events are logged.
        ArrayList<RecommendDisplayBean> boostLocalRecommendList = new ArrayList<RecommendDisplayBean>();

        //广告位
        if (!isAdEnabled) {
            DisplayFactory.appendResultCardBean0006(boostLocalRecommendList, cardCondition, 1);
        }
        boostLocalRecommendList.add(DisplayFactory.resultCardBeanRate());
        boolean isSmartChargeOpen = false;
        int isSuperBost = 0;
        int storagePencent = 100;
        long unCleanDays = 0;
        long rubbish = 100;
        int virusNum = 0;
        try {
            // The boolean result is discarded; if this call throws, none of the later readings are
            // taken and all keep their defaults.
            ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boostengine", 8, null).getBoolean("result");
            isSmartChargeOpen = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 10, null).getBoolean("result");
            Bundle superBoostBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boostengine", 2, null);
            isSuperBost = superBoostBundle.getInt("result");

            /*空间占用 */
            StorageInfo item = StorageUtils.getStorageInfo();
            storagePencent = (int) (100 * ((double) item.used / item.total));

            /*垃圾大小*/
            superBoostBundle.putInt("junkSizeType", 1);
            superBoostBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.junk", 10000, superBoostBundle);
            rubbish = superBoostBundle.getLong("junkSize") / 1024 / 1024;

            //判断多长时间没有清理
            unCleanDays = (System.currentTimeMillis() - RecommendPrefs.getInstance().getFirstRunTime()) / DateUtils.DAY_IN_MILLIS;

            /*病毒数量*/
            virusNum = VirusCounter.getVirusCount();
            NLog.e("filemanagertest123", "getBoostLocalRecommendList: virusNum is :" + virusNum + "--storagePencent is :" + storagePencent + "-rubbish is : " + rubbish + "-unCleanDays is : " + unCleanDays + "--isSuperBoost : " + isSuperBost);
        } catch (DelegateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default of 0 is not 3, so a failed boostengine call also logs the 610/611 event.
        if (isSuperBost != 3) {
            Log.e(TAG, "getBoostLocalRecommendList: resultCardBean3004");
            EventTracker.getInstance().logEventLabeled("610", "611", "1");
        }

        // Same priority chain as the storage cards elsewhere, but every branch logs the same
        // 610/613 event, so it is logged at most once per call when any condition holds.
        if (storagePencent < 5) {
            EventTracker.getInstance().logEventLabeled("610", "613", "1");
        } else if (RecommendPrefs.getInstance().getFirstRunTime() != 0 && unCleanDays >= 7) {
            EventTracker.getInstance().logEventLabeled("610", "613", "1");
        } else if (storagePencent < 20) {
            EventTracker.getInstance().logEventLabeled("610", "613", "1");

        } else if (rubbish > 500) {
            EventTracker.getInstance().logEventLabeled("610", "613", "1");
        }

        /*病毒数量*/
        if (virusNum > 0) {
            EventTracker.getInstance().logEventLabeled("610", "614", "1");
        }
        return boostLocalRecommendList;
    }

    /**
     * 清理推荐列表
     */
    public ArrayList<RecommendDisplayBean> getCleanRecommendList(int cardCondition, boolean isAdEnabled) {

        // Like the main list, but without the smart-charge and permission cards, with a CPU
        // temperature card added, and with appendResultCardBean0002 for the second ad slot.
        ArrayList<RecommendDisplayBean> clearLocalRecommendList = new ArrayList<RecommendDisplayBean>();
        //广告位
        if (!isAdEnabled) {
            DisplayFactory.appendResultCardBean0006(clearLocalRecommendList, cardCondition, 1);
        }

        long rubbish = 100;
        long lastBoostTime = 0;
        int memoryUsePercent = 0;
        int virusNum = 0;
        int cPUTemperature = 0;
        // The 100% default keeps both storage percentage cards out if the readings fail;
        // cPUTemperature at 0 keeps the 8002 card out.
        int phoneUsePencent = 100;


        try {
            //垃圾体积
            Bundle junkBundle = new Bundle();
            junkBundle.putInt("junkSizeType", 1);
            junkBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.junk", 10000, junkBundle);
            rubbish = junkBundle.getLong("junkSize") / 1024 / 1024;

            //最近一次加速时间
            Bundle boostBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 3, junkBundle);
            lastBoostTime = boostBundle.getLong("result");

            //病毒数量
            virusNum = VirusCounter.getVirusCount();

            //评分
            Bundle scoreBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 0, boostBundle);
            // Read from the same boost call, code 0, that the main list stores as totalScore, and
            // checked against the same thresholds below.
            memoryUsePercent = scoreBundle.getInt("result");

            //存储占用率
            StorageInfo item = StorageUtils.getStorageInfo();
            phoneUsePencent = (int) (100 * ((double) item.used / item.total));

            //cpu温度
            Bundle cpuBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.cpu", 2, scoreBundle);
            cPUTemperature = cpuBundle.getInt("result");
        } catch (DelegateException e) {
            e.printStackTrace();
        }
        long unUseTime = (System.currentTimeMillis() - RecommendPrefs.getInstance().getFirstRunTime()) / DateUtils.DAY_IN_MILLIS;
        // Same one-card priority as the main list; for example 3% storage shows 1005 even if more
        // than 7 days have passed since first run.
        if (phoneUsePencent < 5) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean1005(String.valueOf(phoneUsePencent)));
        } else if (RecommendPrefs.getInstance().getFirstRunTime() != 0 && unUseTime >= 7) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean1004(String.valueOf(unUseTime)));
        } else if (phoneUsePencent < 20) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean1003(String.valueOf(phoneUsePencent)));

        } else if (rubbish > 500) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean1002(String.valueOf(rubbish)));
        }

        /**
         * 加速引擎
         */
        int days = (int) ((System.currentTimeMillis() - lastBoostTime) / DateUtils.DAY_IN_MILLIS);
        // A value above 70 gives 3002 with 100 minus the value; otherwise 3003 needs a recorded
        // boost time, more than 7 days since it, and a value above 20.
        if (100 - memoryUsePercent < 30) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean3002(String.valueOf(100 - memoryUsePercent)));
        } else if (lastBoostTime != 0 && days > 7 && memoryUsePercent > 20) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean3003(String.valueOf(days)));
        }

        if (virusNum > 0) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean7002(String.valueOf(virusNum)));
        }

        // Added only when the CPU call returned more than 50.
        if (cPUTemperature > 50) {
            clearLocalRecommendList.add(DisplayFactory.resultCardBean8002(String.valueOf(cPUTemperature)));
        }

        clearLocalRecommendList.add(DisplayFactory.resultCardBean9001());

        if (!isAdEnabled && AdConfig.isAdvertisementEnabled()) {
            DisplayFactory.appendResultCardBean0002(clearLocalRecommendList, cardCondition, 2);
        }

        return clearLocalRecommendList;
    }

    private ArrayList<RecommendDisplayBean> getJunkRecommendDisplayList(int cardCondation, boolean isAdEnabled, JunkScanInfoBean scanInfoBean) {

        // The result holds at most the first ad slot and the rate card; memory, boost time and
        // virus count are gathered only for the log line.
        ArrayList<RecommendDisplayBean> junkLocalRecommendList = new ArrayList<RecommendDisplayBean>();

        if (!isAdEnabled) {
            DisplayFactory.appendResultCardBean0006(junkLocalRecommendList, cardCondation, 1);
        }


        junkLocalRecommendList.add(DisplayFactory.resultCardBeanRate());


        int virusNum = 0;
        int memory = 100;
        long lastBoostTime = 0;

        try {
            // Both boost calls pass a null request, unlike the chained bundles in the main and
            // clean builders.
            memory = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 0, null).getInt("result");
            lastBoostTime = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 3, null).getLong("result");
            /* 病毒 */
            virusNum = VirusCounter.getVirusCount();
        } catch (DelegateException e) {
            e.printStackTrace();
        }
        // With lastBoostTime left at 0 this counts days since the epoch.
        int unBoostDays = (int) ((System.currentTimeMillis() - lastBoostTime) / DateUtils.DAY_IN_MILLIS);

        NLog.e("filemanagertest123", "getJunkRecommendDisplayList: virusNum is : " + virusNum + "-memory is : " + memory + "-lastBoostTime is : " + lastBoostTime + " -unBoostDays is : " + unBoostDays);

        return junkLocalRecommendList;
    }

    /**
     * 病毒查杀推荐列表
     */
    public ArrayList<RecommendDisplayBean> getAntiVirusRecommendList(int cardCondation, boolean isAdEnabled) {

        // Same shape as the junk list: at most the first ad slot and the rate card, with the other
        // readings only logged.
        ArrayList<RecommendDisplayBean> arrayList = new ArrayList<RecommendDisplayBean>();

        //广告位
        if (!isAdEnabled) {
            DisplayFactory.appendResultCardBean0006(arrayList, cardCondation, 1);
        }

        arrayList.add(DisplayFactory.resultCardBeanRate());

        long rubbish = 100;
        long lastBoostTime = 0;

        // Read outside the try block, so an exception from StorageUtils here reaches the caller
        // instead of leaving a default.
        StorageInfo item = StorageUtils.getStorageInfo();
        int storagePencent = (int) (100 * ((double) item.used / item.total));

        long unCleanDays = (System.currentTimeMillis() - RecommendPrefs.getInstance().getFirstRunTime()) / DateUtils.DAY_IN_MILLIS;

        int memoryPercent = 100;

        try {
            /*垃圾大小*/
            Bundle junkBundle = new Bundle();
            junkBundle.putInt("junkSizeType", 1);
            junkBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.junk", 10000, junkBundle);
            rubbish = junkBundle.getLong("junkSize") / 1024 / 1024;

            /*内存大小*/
            memoryPercent = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 0, null).getInt("result");

            /*加速时间*/
            lastBoostTime = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.boost", 3, null).getLong("result");

        } catch (DelegateException e) {
            // Delegate failures are printed only in debug mode, and the defaults set above remain.
            if (DebugConfig.isDebugMode()) {
                e.printStackTrace();
            }
        }


        int unBoostDays = (int) (System.currentTimeMillis() - lastBoostTime) / ((int) DateUtils.DAY_IN_MILLIS);
        NLog.e("filemanagertest123", "getAntiVirusRecommendList: unCleanDays is :" + unCleanDays + "-rubbish is :" + rubbish + " -memory is :" + memoryPercent + " -storagePencent is :" + storagePencent);

        return arrayList;
    }

    private ArrayList<RecommendDisplayBean> getFileManagerRecommendList(int cardCondation, boolean isAdEnabled) {
        // Resulting order: first ad slot, the virus card, at most one junk or storage card, the
        // temperature card, then 9001; this builder adds no second ad slot.
        ArrayList<RecommendDisplayBean> fileManagerRecommendList = new ArrayList<RecommendDisplayBean>();

        // If the junk call throws, phoneUsePercent stays 100, as in the other builders, so neither
        // storage percentage card (1005, 1003) shows.
        long rubbish = 0;
        int phoneUsePercent = 100;
        int temperature = 0;

        // Taken before any card is built; getFirstRunTime may store the current time as a side
        // effect.
        long unUseTime = (System.currentTimeMillis() - RecommendPrefs.getInstance().getFirstRunTime()) / DateUtils.DAY_IN_MILLIS;
        if (!isAdEnabled) {
            DisplayFactory.appendResultCardBean0006(fileManagerRecommendList, cardCondation, 1);
        }

        /*病毒数量*/
        int virusNum = VirusCounter.getVirusCount();
        if (virusNum > 0) {
            fileManagerRecommendList.add(DisplayFactory.resultCardBean7002(String.valueOf(virusNum)));
        }

        Bundle junkBundle = new Bundle();
        junkBundle.putInt("junkSizeType", 1);
        // If the junk call throws, the storage and CPU readings that follow are skipped as well,
        // so rubbish stays 0 and no storage percentage card can appear.
        try {
            junkBundle = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.junk", 10000, junkBundle);

            rubbish = junkBundle.getLong("junkSize") / 1024 / 1024;

            StorageInfo item = StorageUtils.getStorageInfo();
            phoneUsePercent = (int) (100 * ((double) item.used / item.total));


            temperature = ModuleDelegate.getInstance().invoke("com.ralrobex.spaceplus.module.cpu", 2, null).getInt("result");
        } catch (DelegateException e) {
            if (DebugConfig.isDebugMode()) {
                e.printStackTrace();
            }
            temperature = 0;
        }

        // Here junk size is checked first: 600 MB junk with 3% storage gives 1002, where the other
        // builders would give 1005.
        if (rubbish > 500) {
            fileManagerRecommendList.add(DisplayFactory.resultCardBean1002(String.valueOf(rubbish)));
        } else if (phoneUsePercent < 5) {
            fileManagerRecommendList.add(DisplayFactory.resultCardBean1005(String.valueOf(phoneUsePercent)));
        } else if (RecommendPrefs.getInstance().getFirstRunTime() != 0 && unUseTime >= 7) {
            fileManagerRecommendList.add(DisplayFactory.resultCardBean1004(String.valueOf(unUseTime)));
        } else if (phoneUsePercent < 20) {
            fileManagerRecommendList.add(DisplayFactory.resultCardBean1003(String.valueOf(phoneUsePercent)));
        }


        // Temperature stays 0 after a failed call, so the 8002 card needs a successful reading
        // above 50.
        if (temperature > 50) {
            fileManagerRecommendList.add(DisplayFactory.resultCardBean8002(String.valueOf(temperature)));
        }

        // The 9001 card is always added last in this list.
        fileManagerRecommendList.add(DisplayFactory.resultCardBean9001());

        return fileManagerRecommendList;
    }

    /**
     * For callers without junk scan info; delegates with a null scan bean.
     */
    public ArrayList<RecommendDisplayBean> getRecommendList(int cardCondition) {
        return getDisplayRecommendList(cardCondition, null);
    }

    public ArrayList<RecommendDisplayBean> getDisplayRecommendList(int cardCondition, JunkScanInfoBean scanInfoBean) {

        // isCanGoToAd is always false here, so builders append their first ad slot unless
        // getRecommendListByType sets its own flag from a feature switch.
        boolean isCanGoToAd = false;
        AdCheckUtil.isNetworkConnected();
        ArrayList<RecommendDisplayBean> recommendArrayList = new ArrayList<RecommendDisplayBean>();


        //加载本地数据
        ArrayList<RecommendDisplayBean> localRecommendList = getRecommendListByType(cardCondition, isCanGoToAd, scanInfoBean);
        NLog.e("filemanagertest123", "getDisplayRecommandList: return loacl result list :" + localRecommendList);

        // The locally built list is returned directly.
        return localRecommendList;
    }

    /**
     * 按卡片类型获取本地推荐列表
     */
    private ArrayList<RecommendDisplayBean> getRecommendListByType(int cardCondition, boolean isCanGoToAd, JunkScanInfoBean scanInfoBean) {
        // adFlag starts false and is only set for conditions 2 and 4; true stops a builder from
        // appending its ad slots.
        boolean adFlag = false;
        ArrayList<RecommendDisplayBean> localRecommendList = new ArrayList<RecommendDisplayBean>();

        // 1 gives the main list, 2 junk, 3 boost, 4 antivirus, 5 clean, 8 and 9 the file-manager
        // list; any other value returns the empty list created above.
        switch (cardCondition) {
            case 1:
                localRecommendList = getMainRecommendList(cardCondition, isCanGoToAd);
                break;
            case 2:
                //垃圾清理广告
                if (FeatureSwitch.getSwitchValue(SpaceApplication.getAppContext(), "filemanager_junk_ad_open", 1) == 0) {
                    if (FeatureSwitch.getSwitchValue(SpaceApplication.getAppContext(), "filemanager_junk_ad_open", 1) == 0) {
                        adFlag = true;
                    } else {
                        adFlag = isCanGoToAd;
                    }
                }

                localRecommendList = getJunkRecommendDisplayList(cardCondition, adFlag, scanInfoBean);

                break;
            case 3:
                //内存加速广告
                if (FeatureSwitch.getSwitchValue(SpaceApplication.getAppContext(), "filemanager_boost_ad_open", 1) != 0) {
                    isCanGoToAd = false;
                } else if (FeatureSwitch.getSwitchValue(SpaceApplication.getAppContext(), "filemanager_boost_ad_open", 1) == 0) {
                    isCanGoToAd = true;
                }

                localRecommendList = getBoostRecommendList(cardCondition, isCanGoToAd);

                break;
            case 4:
                //病毒查杀广告
                if (FeatureSwitch.getSwitchValue(SpaceApplication.getAppContext(), "filemanager_antivirus_ad_open", 1) == 0) {
                    if (FeatureSwitch.getSwitchValue(SpaceApplication.getAppContext(), "filemanager_antivirus_ad_open", 1) == 0) {
                        adFlag = true;
                    } else {
                        adFlag = isCanGoToAd;
                    }
                }
                localRecommendList = getAntiVirusRecommendList(cardCondition, adFlag);
                break;
            case 5:
                localRecommendList = getCleanRecommendList(cardCondition, isCanGoToAd);
                break;
            case 8:
                localRecommendList = getFileManagerRecommendList(cardCondition, isCanGoToAd);
                break;
            case 9:
                localRecommendList = getFileManagerRecommendList(cardCondition, isCanGoToAd);
                break;
            default:
                break;
        }
        return localRecommendList;
    }

    /**
     * Uses the CardCondition field, not an int argument, so this is the only path that reaches
     * that object.
     */
    public boolean hasAdCard(int cardCondition, int adType) {
        return this.cardCondition.hasAdCard(cardCondition, adType);
    }
}
