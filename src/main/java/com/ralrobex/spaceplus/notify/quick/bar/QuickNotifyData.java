/*
 * loadItems turns the saved comma-separated id string into bar items in saved order, and
 * createItem maps each type code to its title and its on and off icons. The two record getters
 * return the raw stored strings and leave parsing to callers.
 */
package com.ralrobex.spaceplus.notify.quick.bar;

import com.ralrobex.spaceplus.notify.quick.item.model.QuickNotifyItem;
import com.space.quicknotify.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bar's tools from the saved id list, in its order, and reads the boost click records
 * ("timeMillis,clickCount") the bar's boost points use.
 */
public class QuickNotifyData {

    /**
     * Reads the saved ids straight from QuickNotifyPrefs.getCheckList(), not from getItems(): that
     * may reload QuickNotifyManager, which calls this from its constructor. Unknown ids are skipped.
     */
    public static List<QuickNotifyItem> loadItems() {
        List<QuickNotifyItem> items = new ArrayList<>();
        // For example, "112, 101,x,999" gives junk then boost: " 101" is trimmed, "x" fails
        // parseInt, and 999 maps to null. An empty string splits to one empty id, which fails
        // parseInt, so the list stays empty. Repeated ids are not merged: "101,101" gives two
        // boost items.
        for (String id : QuickNotifyPrefs.getInstance().getCheckList().split(",")) {
            try {
                QuickNotifyItem item = createItem(Integer.parseInt(id.trim()));
                if (item != null) {
                    items.add(item);
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return items;
    }

    /**
     * Package-private; unknown codes give null, which loadItems drops.
     */
    static QuickNotifyItem createItem(int type) {
        switch (type) {
            case QuickNotifyItem.TYPE_APP:
                // The app and settings tools use the same drawable for both states, so they look
                // the same on or off.
                return new QuickNotifyItem(type, R.string.app_name, R.drawable.qnb_app_icon, R.drawable.qnb_app_icon);
            case QuickNotifyItem.TYPE_JUNK:
                return new QuickNotifyItem(type, R.string.qnb_clean_up, R.drawable.qnb_junk_check_on, R.drawable.qnb_junk_check_off);
            case QuickNotifyItem.TYPE_BOOST:
                return new QuickNotifyItem(type, R.string.qnb_boost, R.drawable.qnb_boost_check_on, R.drawable.qnb_boost_check_off);
            case QuickNotifyItem.TYPE_WIFI:
                return new QuickNotifyItem(type, R.string.qnb_wifi, R.drawable.qnb_wifi_check_on, R.drawable.qnb_wifi_check_off);
            case QuickNotifyItem.TYPE_FLASHLIGHT:
                return new QuickNotifyItem(type, R.string.qnb_flashlight, R.drawable.qnb_flashlight_check_on, R.drawable.qnb_flashlight_check_off);
            case QuickNotifyItem.TYPE_SCREENSHOT:
                return new QuickNotifyItem(type, R.string.qnb_screenshot, R.drawable.qnb_screenshot_check_on, R.drawable.qnb_screenshot_check_off);
            case QuickNotifyItem.TYPE_BLUETOOTH:
                return new QuickNotifyItem(type, R.string.qnb_bluetooth, R.drawable.qnb_bluetooth_check_on, R.drawable.qnb_bluetooth_check_off);
            case QuickNotifyItem.TYPE_CAMERA:
                return new QuickNotifyItem(type, R.string.qnb_camera, R.drawable.qnb_camera_check_on, R.drawable.qnb_camera_check_off);
            case QuickNotifyItem.TYPE_CLOCK:
                return new QuickNotifyItem(type, R.string.qnb_clock, R.drawable.qnb_clock_check_on, R.drawable.qnb_clock_check_off);
            case QuickNotifyItem.TYPE_MOBILE_DATA:
                return new QuickNotifyItem(type, R.string.qnb_mobiledata, R.drawable.qnb_gprs_check_on, R.drawable.qnb_gprs_check_off);
            case QuickNotifyItem.TYPE_FILE_MANAGER:
                return new QuickNotifyItem(type, R.string.qnb_file_manager, R.drawable.qnb_filemgr_check_on, R.drawable.qnb_filemgr_check_off);
            case QuickNotifyItem.TYPE_BROWSER:
                return new QuickNotifyItem(type, R.string.qnb_browser, R.drawable.qnb_browser_check_on, R.drawable.qnb_browser_check_off);
            case QuickNotifyItem.TYPE_SETTINGS:
                return new QuickNotifyItem(type, R.string.qnb_settings, R.drawable.qnb_settings_icon, R.drawable.qnb_settings_icon);
            default:
                return null;
        }
    }

    public static String getBoostClickRecord() {
        // Returns "" when nothing was ever stored under the key.
        return QuickNotifyPrefs.getInstance().getPrefs().getString("boost_click_record", "");
    }

    /**
     * A key of its own, separate from the boost record.
     */
    public static String getBoostAgainClickRecord() {
        return QuickNotifyPrefs.getInstance().getPrefs().getString("boost_again_click_record", "");
    }
}
