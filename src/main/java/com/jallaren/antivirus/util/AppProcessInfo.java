/*
 * Describes one running app process for display and selection. The caller fills the identity
 * fields; the label, icon and memory figure are fetched on first request and then kept in fields,
 * so later calls cost nothing. Instances sort by label and are equal by uid alone, so processes
 * that share a uid collapse into one entry in hash-based collections.
 */
package com.jallaren.antivirus.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.lang.ref.WeakReference;

public class AppProcessInfo implements Comparable {

	public String label;

	public String packageName;

	public String processName;

	public int uid;

	public int pid;

	public int appLevel;

	/**
	 * Starts selected, so a new entry counts as chosen until the user clears it.
	 */
	public boolean selected = true;

	public boolean flagged = false;

	public ScanFilter filter = new ScanFilter();

	private PackageManager packageManager;

	private ActivityManager activityManager;

	/**
	 * Zero means not yet measured, so a process that really reports 0 is measured again on every
	 * call.
	 */
	private int cachedMemory;

	public Drawable icon;

	public int loadMemoryUsage(Context ctx) {

		if (cachedMemory > 0) {
			return cachedMemory;
		}

		if (null == ctx) {
			return 0;
		}

		if (null == activityManager) {
			activityManager = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		}

		// One pid goes in, so index 0 is its only result; Android reports private dirty memory in
		// kilobytes.
		Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[] { pid });

		cachedMemory = infos[0].getTotalPrivateDirty();

		return cachedMemory;
	}

	/**
	 * Both labels must be non-null, so call loadLabel on each entry before sorting.
	 */
	public int compareLabel(AppProcessInfo other) {
		String left = this.label;
		String right = other.label;

		return left.compareTo(right);
	}

	public Drawable loadIcon(Context ctx) {

		if (null != icon) {
			return icon;
		}

		if (null == ctx) {
			return null;
		}

		if (null == packageManager) {
			packageManager = ctx.getApplicationContext().getPackageManager();
		}

		try {
			WeakReference<Drawable> idx = new WeakReference<Drawable>(packageManager.getApplicationIcon(packageName));
			icon = idx.get();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return icon;
	}

	public String loadLabel(Context ctx) {

		if (null != label) {
			return label;
		}

		if (null == ctx) {
			return null;
		}

		if (null == packageManager) {
			packageManager = ctx.getApplicationContext().getPackageManager();
		}

		// An uninstalled package falls back to its package name, so after a non-null context the
		// label is never null.
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			label = packageManager.getApplicationLabel(appInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			label = packageName;
		}

		return label;
	}

	public int compareTo(Object another) {
		return compareLabel((AppProcessInfo) another);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AppProcessInfo other = (AppProcessInfo) obj;
		if (uid != other.uid) {
			return false;
		}
		return true;
	}

	/**
	 * Hashes only uid to stay consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + uid;
		return result;
	}

	@Override
	public String toString() {
		// The APP_LEVEL slot prints the filter's type mask, not the appLevel field.
		return String.format("(:PKG_NAME '%s' :PROC_NAME '%s' :PID %d :SEL_STAT %B : APP_LEVEL '%d' : UID %d )", packageName, processName, pid, selected, filter.getTypeMask(), uid);
	}
}
