/*
 * Static helpers that open the boost screen through ActivityNavigator, passing a title, a summary
 * text and the file browser as the page to go back to. Both start methods put a fixed "mem_pre"
 * extra of "10" on the intent. The action string is a plain constant for callers that compare
 * against it.
 */
package com.obdarel.filemanager;

import android.content.Context;
import android.content.Intent;

import com.ralrobex.spaceplus.boost.BoostActivity;
import com.ralrobex.spaceplus.util.ActivityNavigator;
import com.obdarel.filemanager.activity.FileBrowserActivity;

public class OneKeyBoostLauncher {
    public static void startBoostWithSummary(Context context, String title, String boostMemFormatSummary) {
        Intent intent = new Intent(context, BoostActivity.class);
        intent.addFlags(0x3E9);
        intent.putExtra("mem_pre", String.valueOf(10));

        ActivityNavigator.navigate(context, intent, BoostActivity.class.getName(), //下一个页面
                title, boostMemFormatSummary, FileBrowserActivity.class.getName()); //上一个页面
    }

    public static void startBoost(Context context, String title) {
        Intent intent = new Intent(context, BoostActivity.class);
        intent.putExtra("mem_pre", String.valueOf(10));

        // Unlike startBoostWithSummary, this passes the fixed summary "1024" and adds no extra
        // intent flags.
        ActivityNavigator.navigate(context, intent, BoostActivity.class.getName(), //下一个页面
                title, "1024", FileBrowserActivity.class.getName()); //上一个页面
    }

    public static String getOneKeyBoostAction() {
        return "action_one_key_boost";
    }

}
