/*
 * Static accessors for the "imconfig" preferences held by NQSPFManager, keyed by EnumIMConfig
 * constants. Each call fetches the shared NQSPFManager instance, so a Context is the only state
 * needed.
 */
package com.jallaren.antivirus.util;

import android.content.Context;

import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

public class IMConfigStore {

	/**
	 * An unset key reads as the empty string.
	 */
	public static String getString(Context ctx, EnumIMConfig name) {
		return getPrefs(ctx).getString(name);
	}

	public static String getString(Context ctx, EnumIMConfig name, String defValue) {
		return getPrefs(ctx).getString(name, defValue);
	}

	public static void setLeakCheckDone(Context ctx, Boolean done) {
		putBoolean(ctx, EnumIMConfig.leak_check_done, done);
	}

	public static boolean isLeakCheckDone(Context ctx) {

		// Reads false until setLeakCheckDone(ctx, true) has been called.
		return getBoolean(ctx, EnumIMConfig.leak_check_done, false);
	}

	public static boolean getBoolean(Context ctx, EnumIMConfig name, boolean defVaule) {
		return getPrefs(ctx).getBoolean(name, defVaule);
	}

	private static PrefsHelper getPrefs(Context ctx) {
		return NQSPFManager.getInstance(ctx).imConfigPrefs;
	}

	public static void putString(Context ctx, EnumIMConfig name, String vaule) {
		getPrefs(ctx).putString(name, vaule);
	}

	public static void putBoolean(Context ctx, EnumIMConfig name, boolean vaule) {
		getPrefs(ctx).putBoolean(name, vaule);
	}

	/**
	 * Unlike the three-argument form, an unset key reads as true, because PrefsHelper.getBoolean
	 * defaults to true.
	 */
	public static boolean getBoolean(Context ctx, EnumIMConfig name) {
		return getPrefs(ctx).getBoolean(name);
	}
}
