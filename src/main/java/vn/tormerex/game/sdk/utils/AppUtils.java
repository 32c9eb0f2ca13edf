/*
 * Reads package facts from the PackageManager, turning a missing package into a fallback value.
 */
package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * @return the app's version name, "" when unknown
	 */
	public static String getAppversionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A manifest without a version name yields null, mapped to empty.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return true when the package is installed
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 ask for no extra info; only the lookup's success matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
