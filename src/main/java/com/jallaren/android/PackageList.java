/*
 * Thin wrappers over the PackageManager, each asking with flags 0: one lists every installed
 * package, the other tells whether one package name is installed.
 */
package com.jallaren.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageList {

	public static List<PackageInfo> getInstalledPackages(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup throws matters: NameNotFoundException means the package is
			// not installed, and the info returned is dropped.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
