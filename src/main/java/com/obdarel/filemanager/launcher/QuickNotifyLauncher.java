/*
 * Opens QuickNotifyBarActivity through ActivityNavigator, passing the entry and
 * FileBrowserActivity's class name.
 */
package com.obdarel.filemanager.launcher;

import android.content.Context;

import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarActivity;
import com.ralrobex.spaceplus.util.ActivityNavigator;
import com.obdarel.filemanager.activity.FileBrowserActivity;

public class QuickNotifyLauncher {

    public static void startQuickNotifyBar(Context context, String entry) {
        ActivityNavigator.open(context, QuickNotifyBarActivity.class, entry,
                FileBrowserActivity.class.getName());
    }
}
