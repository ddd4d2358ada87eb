/*
 * Stores the quick-notification settings in the "space_quick_notify" SharedPreferences: enable
 * state, a comma-separated checklist of enabled item type ids, and guide and "show new" flags.
 * getItems builds the selectable item beans once from that checklist and falls back to a default
 * list when too few ids are saved. toggleItem edits the in-memory id list, writes it back as the
 * checklist and reloads QuickNotifyManager so the posted rows follow the change.
 */
package com.ralrobex.spaceplus.notify.quick.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.notify.quick.bean.QuickNotifyItemBean;
import com.ralrobex.spaceplus.notify.quick.item.model.QuickNotifyItem;
import com.ralrobex.spaceplus.util.FeatureSwitch;
import com.space.quicknotify.R;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mig.commonframework.config.FrameworkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class QuickNotifyPrefs {
    private SharedPreferences prefs;
    /**
     * Cached beans; getItems rebuilds them only while this list is empty.
     */
    private List<QuickNotifyItemBean> items = new ArrayList<>();// 用于显示的list
    /**
     * Parsed checklist ids, shared by reference with every bean built in buildItems and edited in
     * place by toggleItem.
     */
    private LinkedList<String> enabledIds = new LinkedList<>();
    /**
     * Reused scratch buffer for both defaultCheckList and toggleItem; each call resets its length
     * first.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * Characters matched against the last character of an id in isShowNotifyBar.
     */
    private String[] typeCodes = new String[]{"2", "5", "8", "c"};

    private static volatile QuickNotifyPrefs instance;

    public static QuickNotifyPrefs getInstance() {
        if (instance == null) {
            synchronized (QuickNotifyPrefs.class) {
                if (instance == null) {
                    instance = new QuickNotifyPrefs();
                }
            }
        }
        return instance;
    }


    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = SpaceApplication.getContext().getSharedPreferences(
                    "space_quick_notify", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Returns the stored value, -1 when never set, unless the bar is not to be shown and the value
     * is not 1, in which case it returns 0.
     */
    public int getEnableState() {
        boolean isQuickAlreadyShow = getInstance().isShowNotifyBar();
        int state = getPrefs().getInt("quicknotify_enable", -1);
        NLog.e("filemanagertest123", "getQuickNotifyEnable: --isQuickAlreadyShow : " + isQuickAlreadyShow + "--status : " + state);
        return !isQuickAlreadyShow && state != 1 ? 0 : state;
    }

    /**
     * Saving 1 also raises the "show new" flag; other values leave that flag untouched.
     */
    public void setEnableState(int enable) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("quicknotify_enable", enable);
        FeatureSwitch.applyEditor(editor);
        if (enable == 1) {
            setShowNew(true);
        }
    }

    public void setShowNew(boolean show) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("is_notify_show_new", show);
        FeatureSwitch.applyEditor(editor);
    }

    /**
     * An unset checklist falls back to the computed default.
     */
    public String getCheckList() {
        return getPrefs().getString("quicknotify_check",
                defaultCheckList());
    }

    public void setCheckList(String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("quicknotify_check", value);
        FeatureSwitch.applyEditor(editor);
    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean isGuideShown() {
        return getPrefs().getBoolean("quickbar_guide", true);
    }

    public void setGuideShown(boolean shown) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("quickbar_guide", shown);
        FeatureSwitch.applyEditor(editor);
    }

    /**
     * Builds only while the list is empty, so later calls return the cached beans. If fewer than
     * five ids are saved, the saved list is reset to the default, the beans are rebuilt
     * and the manager is reloaded.
     */
    public List<QuickNotifyItemBean> getItems() {
        if (items.size() == 0) {
            buildItems();
            // fall back to the default selection when fewer than five items are saved
            if (enabledIds.size() < 5) {
                // Example: a saved list "1,2,3" splits into 3 ids, below 5, so it is replaced by
                // the default and the manager reloads. An unset list yields the default, which has
                // 5 or 6 ids.
                setCheckList(defaultCheckList());
                buildItems();
                QuickNotifyManager.getInstance().reload();
            }
        }
        return items;
    }

    /**
     * Order of the beans here is the display order; screenshot needs API 21 and bluetooth API 18,
     * so the list holds 9 to 11 beans.
     */
    private void buildItems() {
        items.clear();
        // Splitting an empty string still yields one empty id, so an empty checklist counts as one
        // entry.
        String[] enabled = getCheckList().split(",");
        enabledIds.clear();
        for (String id : enabled) {
            enabledIds.add(id);
        }

        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_JUNK,
                R.string.qnb_clean_up, enabledIds, R.drawable.qnb_junk_check_on,
                R.drawable.qnb_junk_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_BOOST,
                R.string.qnb_boost, enabledIds, R.drawable.qnb_boost_check_on,
                R.drawable.qnb_boost_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_WIFI,
                R.string.qnb_wifi, enabledIds, R.drawable.qnb_wifi_check_on,
                R.drawable.qnb_wifi_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_FLASHLIGHT,
                R.string.qnb_flashlight, enabledIds,
                R.drawable.qnb_flashlight_check_on,
                R.drawable.qnb_flashlight_check_off));
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            items.add(new QuickNotifyItemBean(
                    QuickNotifyItem.TYPE_SCREENSHOT,
                    R.string.qnb_screenshot, enabledIds,
                    R.drawable.qnb_screenshot_check_on,
                    R.drawable.qnb_screenshot_check_off));
        }
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            items.add(new QuickNotifyItemBean(
                    QuickNotifyItem.TYPE_BLUETOOTH, R.string.qnb_bluetooth,
                    enabledIds, R.drawable.qnb_bluetooth_check_on,
                    R.drawable.qnb_bluetooth_check_off));
        }
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_CAMERA,
                R.string.qnb_camera, enabledIds, R.drawable.qnb_camera_check_on,
                R.drawable.qnb_camera_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_CLOCK,
                R.string.qnb_clock, enabledIds, R.drawable.qnb_clock_check_on,
                R.drawable.qnb_clock_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_MOBILE_DATA,
                R.string.qnb_mobiledata, enabledIds,
                R.drawable.qnb_gprs_check_on, R.drawable.qnb_gprs_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_FILE_MANAGER,
                R.string.qnb_file_manager, enabledIds, R.drawable.qnb_filemgr_check_on,
                R.drawable.qnb_filemgr_check_off));
        items.add(new QuickNotifyItemBean(QuickNotifyItem.TYPE_BROWSER,
                R.string.qnb_browser, enabledIds, R.drawable.qnb_browser_check_on,
                R.drawable.qnb_browser_check_off));
    }

    /**
     * Builds the default checklist with no trailing comma: app, junk, boost only when the boost
     * switch is on, camera, flashlight, settings.
     */
    private String defaultCheckList() {
        boolean isBoost = FeatureSwitch.isSwitchOn("filemananger_isshow_boost");
        builder.setLength(0);
        builder.append(QuickNotifyItem.TYPE_APP).append(",");
        builder.append(QuickNotifyItem.TYPE_JUNK).append(",");
        if (isBoost) {
            builder.append(QuickNotifyItem.TYPE_BOOST).append(",");
        }
        builder.append(QuickNotifyItem.TYPE_CAMERA).append(",");
        builder.append(QuickNotifyItem.TYPE_FLASHLIGHT).append(",");
        builder.append(QuickNotifyItem.TYPE_SETTINGS);
        return builder.toString();
    }

    /**
     * 点击列表项多选框
     *
     * @param isChecked 当前多选框的选择状态
     * @param type      当前项的ID
     */
    public void toggleItem(boolean isChecked, int type) {

        // Adding an id already present or removing one that is absent returns early without
        // saving; ids are compared as strings.
        if (isChecked) {
            if (enabledIds.contains(String.valueOf(type))) {
                return;
            }
            enabledIds.add(String.valueOf(type));
        } else {
            if (!enabledIds.contains(String.valueOf(type))) {
                return;
            }
            enabledIds.remove(String.valueOf(type));
        }

        // rebuild the checkList string; and save it to preferences
        builder.setLength(0);
        // The ids are joined with a trailing comma, which is stripped below. For ids [1,2] this
        // gives "1,2," and saves "1,2".
        for (String item : enabledIds) {
            builder.append(item).append(",");
        }
        String str = builder.toString();
        // When every id has been removed the string is empty, so nothing is saved and the manager
        // is not reloaded.
        if (!TextUtils.isEmpty(str)) {
            setCheckList(builder.substring(0, str.length() - 1));
            QuickNotifyManager.getInstance().reload();
        }
    }

    /**
     * On domestic builds this returns true without checks; otherwise the last character of the id
     * is tested against typeCodes, and each path returns true.
     */
    public boolean isShowNotifyBar() {
        //true代表显示
        if (!FrameworkConfig.isDomestic()) {
            try {
                String androidId = "";
                NLog.e("filemanagertest123", "isShowNotifyBar: androidid :" + androidId);
                if (!TextUtils.isEmpty(androidId)) {
                    String showString = androidId.substring(
                            androidId.length() - 1, androidId.length());
                    List<String> showList = Arrays.asList(typeCodes);
                    if (showList.contains(showString)) {
                        return true;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
                if (DebugConfig.isDebug()) {
                    NLog.printStackTrace(e);
                }
            }
        }
        return true;
    }

    /**
     * @return true if the id is junk clean or boost
     */
    public boolean isRequired(int id) {
        return (id == QuickNotifyItem.TYPE_JUNK ||
                id == QuickNotifyItem.TYPE_BOOST);
    }

    /**
     * Calls getItems first so the short-list fallback runs, then counts the ids in the saved
     * checklist rather than the beans; the default with boost on gives 6.
     */
    public int getItemCount() {
        getItems();
        String[] enable = getCheckList().split(",");
        return enable.length;
    }
}
