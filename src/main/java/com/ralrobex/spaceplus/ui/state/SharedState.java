/*
 * Process-wide static flag and index; selectedIndex starts at -1.
 */
package com.ralrobex.spaceplus.ui.state;

public class SharedState {

	public static boolean enabled = false;

	public static int selectedIndex = -1;

}
