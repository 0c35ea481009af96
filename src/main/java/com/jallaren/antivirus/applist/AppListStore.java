/*
 * Keeps two package sets as SharedPreferences files keyed by package name. Only whether a key
 * exists matters, never the value stored under it.
 */
package com.jallaren.antivirus.applist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The task manager's two app lists, one preferences file each with a key per package.
 * Whitelist: home launcher, input-method and wallpaper apps that may be killed all the same.
 * Blacklist: apps that are never killed.
 */
public class AppListStore {

	private static SharedPreferences getWhitelist(Context context) {
		return context.getSharedPreferences("app_whitelist", Context.MODE_PRIVATE);
	}

	private static SharedPreferences getBlacklist(Context context) {
		return context.getSharedPreferences("app_blacklist", Context.MODE_PRIVATE);
	}

	public static boolean isInWhitelist(Context context, String packageName) {
		return getWhitelist(context).contains(packageName);
	}

	public static void addToWhitelist(Context context, String packageName) {
		// commit writes before it returns. Adding a package twice still leaves a single key.
		getWhitelist(context).edit().putBoolean(packageName, true).commit();
	}

	public static void removeFromWhitelist(Context context, String packageName) {
		// Removing a package that is not listed changes nothing.
		getWhitelist(context).edit().remove(packageName).commit();
	}

	public static boolean isInBlacklist(Context context, String packageName) {
		return getBlacklist(context).contains(packageName);
	}

	public static void addToBlacklist(Context context, String packageName) {
		getBlacklist(context).edit().putBoolean(packageName, true).commit();
	}

	public static void removeFromBlacklist(Context context, String packageName) {
		// Each call opens its file by name through the context, so a change is seen by the next
		// lookup in this process.
		getBlacklist(context).edit().remove(packageName).commit();
	}
}
