/*
 * Gathers memory figures and installed-package facts. The memory getters share getMemoryInfo,
 * which fills an ActivityManager.MemoryInfo, while getTotalMemory reads /proc/meminfo itself. The
 * package getters share getPackageInfo, which turns a missing package into null so each getter can
 * fall back to an empty string or false.
 */
package com.jallaren.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PackageUtil {

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Free memory in bytes, as ActivityManager reports it.
	 */
	public static long getAvailableMemory(Context context) {
		return getMemoryInfo(context).availMem;
	}

	/**
	 * Total minus free memory, in bytes.
	 */
	public static long getUsedMemory(Context context) {
		ActivityManager.MemoryInfo info = getMemoryInfo(context);
		// Example: a total of 2,000,000,000 and 500,000,000 free gives 1,500,000,000 bytes used.
		return info.totalMem - info.availMem;
	}

	/**
	 * MemTotal from /proc/meminfo, in bytes; 0 when it cannot be read.
	 */
	public static long getTotalMemory() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// e.g. "MemTotal:        2048000 kB"
					String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
					// Example: the line above leaves "2048000" once the label and unit are
					// removed, and 2048000 * 1024 gives 2097152000 bytes.
					return Long.parseLong(kb) * 1024;
				}
			}
		} catch (IOException e) {
			// Read and parse failures are only logged; the method then falls through to return 0.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// A failure to close is ignored, since the value has already been read or the
					// read has already failed.
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}

	/**
	 * The installed package's versionCode as text; empty when the package is not installed.
	 */
	public static String getVersionCode(String packageName, Context context) {
		PackageInfo info = getPackageInfo(packageName, context);
		// versionCode is an int and comes back as its decimal text, such as "12".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/**
	 * The installed package's versionName; empty when the package is not installed or has none.
	 */
	public static String getVersionName(String packageName, Context context) {
		PackageInfo info = getPackageInfo(packageName, context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static boolean isSystemApp(String packageName, Context context) {
		PackageInfo info = getPackageInfo(packageName, context);
		// FLAG_SYSTEM marks apps installed as part of the system image.
		return info != null && info.applicationInfo != null
				&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * The low 8 bits of value, e.g. 5 gives 0x05.
	 */
	public static byte toByte(int value) {
		// Example: 300 is 0x12C, so the cast keeps 0x2C, which is 44; 255 becomes -1 because byte
		// is signed.
		return (byte) value;
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	private static PackageInfo getPackageInfo(String packageName, Context context) {
		try {
			// Flags of 0 ask for the basic record, which includes versionCode, versionName and
			// applicationInfo.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
