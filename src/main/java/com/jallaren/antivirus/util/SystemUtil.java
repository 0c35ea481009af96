/*
 * Two small checks for process cleanup: whether this Android version has killBackgroundProcesses,
 * and which package to leave alone.
 */
package com.jallaren.antivirus.util;

import android.content.Context;
import android.os.Build;

public class SystemUtil {

	/**
	 * ActivityManager.killBackgroundProcesses exists from Android 2.2 (API 8); before that only
	 * restartPackage works.
	 */
	public static boolean canKillBackgroundProcesses() {
		// SDK_INT is read at run time, so the answer depends on the device, not on the build
		// target.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * The package that cleanup must never kill: this app itself.
	 */
	public static String getExcludedPackage(Context context) {
		return context.getPackageName();
	}
}
