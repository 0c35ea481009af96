/*
 * Each accessor is a one-line wrapper that fetches the shared preference helper from NQSPFManager
 * and reads or writes one fixed key, with the default for a missing key set in the accessor.
 * Paired setters and getters use the same key, so a value written by one reads back through the
 * other. Nothing is cached here; every call goes back to the preferences.
 */
package com.jallaren.antivirus.util;

import android.content.Context;

import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;

/**
 * Static readers and writers of single values in the app's preferences. Most live in the "jallaren"
 * file (EnumJallaRen).
 */
public class ProductUtil {

	private static PrefsHelper getPrefs(Context context) {
		return NQSPFManager.getInstance(context).jallarenPrefs;
	}

	public static long getLong(Context context, EnumJallaRen key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	/**
	 * A key that was never stored reads as "".
	 */
	public static String getValue(Context context, EnumJallaRen key) {
		return getPrefs(context).getString(key);
	}

	/**
	 * Nonzero once a version code of an earlier install has been recorded, i.e. this install
	 * replaced an older one. 0 until then.
	 */
	public static int getUpgradeFlag(Context context) {
		// Returns the stored earlier version code itself, not just 0 or 1, so callers test for
		// nonzero.
		return getPrefs(context).getInt(EnumJallaRen.oldversionCode, 0);
	}

	/**
	 * The version code last recorded for this app, 0 on a fresh install before one is recorded.
	 */
	public static int getLatestVersionCode(Context context) {
		return getPrefs(context).getInt(EnumJallaRen.currentversioncode, 0);
	}

	/**
	 * True until something stores false under ShowFirstPage.
	 */
	public static boolean needsFirstPage(Context context) {
		// The one reader here that uses imConfigPrefs rather than the jallaren file.
		return NQSPFManager.getInstance(context).imConfigPrefs.getBoolean(EnumIMConfig.ShowFirstPage, true);
	}

	/**
	 * The score of the last finished security check; 100 (nothing found) before any.
	 */
	public static int getSecurityScore(Context context) {
		return getPrefs(context).getInt(EnumJallaRen.last_examination_fraction, 100);
	}

	public static void setSecurityScore(Context context, int score) {
		// Overwrites the score that getSecurityScore reads; no range check is made here.
		getPrefs(context).putInt(EnumJallaRen.last_examination_fraction, score);
	}

	public static void setReportTime(Context context, long time) {
		// Stored under last_examination_time as given, with no unit conversion; read it back with
		// getLong and the same key.
		getPrefs(context).putLong(EnumJallaRen.last_examination_time, time);
	}

	/**
	 * Comma-separated short names of the sibling products found installed, e.g. "control,ps".
	 */
	public static void saveOtherNqProducts(Context context, String names) {
		// Replaces the whole string each time, so callers pass the full list, not one added name.
		getPrefs(context).putString(EnumJallaRen.installedNQProduct, names);
	}

	public static String getOtherNqProducts(Context context) {
		return getPrefs(context).getString(EnumJallaRen.installedNQProduct);
	}

	/**
	 * Registered once the server has answered IsRegistered with yes; see AccountUtils.saveUserInfo.
	 */
	public static boolean isProductRegistered(Context context) {
		// Comparing with "1".equals is null-safe: a missing status reads as not registered.
		return "1".equals(AccountUtils.getAccountStatus(context));
	}

	/**
	 * True once the user has switched the software off (softExitState); false until then.
	 */
	public static boolean isDisabled(Context context) {
		return getPrefs(context).getBoolean(EnumJallaRen.softExitState, false);
	}

	/**
	 * Newline-separated paths of newly installed APKs waiting for the background scan. The list
	 * is emptied when that scan finishes.
	 */
	public static String loadBgScanApks(Context context) {
		// Returns the whole newline-separated string; no splitting happens here.
		return getPrefs(context).getString(EnumJallaRen.newinstallapk);
	}

	public static void saveBgScanApks(Context context, String apks) {
		// Replaces the whole list, so adding one path means loading, appending and saving it back.
		getPrefs(context).putString(EnumJallaRen.newinstallapk, apks);
	}

	/**
	 * The pending virus warning; "" once it has been shown.
	 */
	public static void saveVirusTip(Context context, String tip) {
		getPrefs(context).putString(EnumJallaRen.virus_tip, tip);
	}

	/**
	 * When the next whitelist version query is due, in milliseconds since the epoch.
	 */
	public static void setNextWhiteListQueryTime(Context context, long time) {
		getPrefs(context).putLong(EnumJallaRen.next_update_avwhitelist_time, time);
	}
}
