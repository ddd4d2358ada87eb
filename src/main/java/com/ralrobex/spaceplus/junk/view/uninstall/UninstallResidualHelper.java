/*
 * Finds leftover folders by package name under the external storage root or a given root. Each
 * package goes through find, which skips installed packages and turns every existing Android/data,
 * obb or media folder into a residual JunkItem with its measured size. The instance methods open
 * the notice dialog through notifyFound when they find anything. findAll only collects candidate
 * names from the three folders and opens no dialog.
 */
package com.ralrobex.spaceplus.junk.view.uninstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralrobex.base.R;
import com.ralrobex.spaceplus.Dialog.AppUninstalledActivity;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.junk.engine.JunkItem;
import com.obdarel.filemanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Looks for what uninstalled packages left on the storage (their Android/data, obb and media
 * folders) and, when it finds any, shows the uninstalled-app notice dialog. The junk scan lists
 * the same folders of every package that is not installed (findAll).
 */
public class UninstallResidualHelper {

	private static final String[] FOLDERS = {"Android/data", "Android/obb", "Android/media"};

	/**
	 * The whole list leads to at most one dialog, opened after all packages are checked, not one
	 * dialog per package.
	 */
	public List<JunkItem> scanUninstallRemainFile(ArrayList<String> packageNames) {
		List<JunkItem> found = new ArrayList<JunkItem>();
		for (String pkg : packageNames) {
			found.addAll(find(Environment.getExternalStorageDirectory(), pkg));
		}
		notifyFound(found);
		return found;
	}

	public List<JunkItem> scanUninstallRemainFile(String packageName) {
		List<JunkItem> found = find(Environment.getExternalStorageDirectory(), packageName);
		notifyFound(found);
		return found;
	}

	/** The leftover folders under root of every package not installed, each package's once. */
	public static List<JunkItem> findAll(File root) {
		// The TreeSet drops repeated names and sorts them. For example, "com.a" under both data
		// and obb is checked once, yet it still yields two items, one for each folder.
		Set<String> pkgs = new TreeSet<String>();
		for (String folder : FOLDERS) {
			File[] dirs = new File(root, folder).listFiles();
			// The null check sits in the loop condition, so a folder that cannot be listed adds no
			// names.
			for (int i = 0; dirs != null && i < dirs.length; i++) {
				if (dirs[i].isDirectory()) {
					pkgs.add(dirs[i].getName());
				}
			}
		}
		List<JunkItem> found = new ArrayList<JunkItem>();
		for (String pkg : pkgs) {
			found.addAll(find(root, pkg));
		}
		return found;
	}

	private static List<JunkItem> find(File root, String pkg) {
		List<JunkItem> found = new ArrayList<JunkItem>();
		Context context = SpaceApplication.getContext();
		// A null or empty name returns an empty list before any package lookup, so it can never
		// match a folder such as "Android/data/".
		if (pkg == null || pkg.isEmpty() || isInstalled(context, pkg)) {
			return found;
		}
		for (String folder : FOLDERS) {
			File dir = new File(root, folder + "/" + pkg);
			if (dir.exists()) {
				// The size comes from FileUtils.getSize at scan time and is not refreshed
				// afterwards.
				found.add(new JunkItem(dir, FileUtils.getSize(dir), R.string.junk_type_residual));
			}
		}
		return found;
	}

	private static boolean isInstalled(Context context, String pkg) {
		try {
			// Only whether getPackageInfo throws matters; the returned info is not used.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void notifyFound(List<JunkItem> found) {
		if (!found.isEmpty()) {
			Context context = SpaceApplication.getContext();
			// FLAG_ACTIVITY_NEW_TASK lets the dialog activity start from a context that is not an
			// Activity.
			context.startActivity(new Intent(context, AppUninstalledActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
