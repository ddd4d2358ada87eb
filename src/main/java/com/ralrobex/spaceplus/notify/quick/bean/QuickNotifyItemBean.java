/*
 * checked is worked out once, in the constructor, and is the only field that changes later, when
 * the settings screen flips it.
 */
package com.ralrobex.spaceplus.notify.quick.bean;

import java.util.List;

/**
 * One row of the quick-bar settings list: a tool the user can tick into or out of the bar. It is
 * ticked when its type is among the saved ids.
 */
public class QuickNotifyItemBean {

    public final int type;
    public final int titleRes;
    public final int iconOnRes;
    public final int iconOffRes;
    public boolean checked;

    public QuickNotifyItemBean(int type, int titleRes, List<String> enabledIds, int iconOnRes, int iconOffRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconOnRes = iconOnRes;
        this.iconOffRes = iconOffRes;
        // A plain string match: type 112 is ticked only if the list holds exactly "112", so " 112"
        // would not match.
        this.checked = enabledIds.contains(String.valueOf(type));
    }
}
