/*
 * Reads and writes two preference sets through NQSPFManager. The account set holds the signed-in
 * name, and the user set holds what server replies report. Sign-in state comes solely from whether
 * the stored name is empty. saveUserInfo merges a reply into the user set one field at a time, so
 * a partial reply never clears older values.
 */
package com.jallaren.antivirus.common;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumAccount;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.PrefsHelper;

/**
 * The signed-in contact-backup account (the "account" preferences) and the user info that the
 * app server sends back (UID, user type, registration; the "jallaren" preferences).
 */
public class AccountUtils {

	/**
	 * Both helpers fetch the preference set from the NQSPFManager instance on each call; nothing
	 * is cached in this class.
	 */
	private static PrefsHelper getAccountPrefs(Context context) {
		return NQSPFManager.getInstance(context).accountPrefs;
	}

	private static PrefsHelper getUserPrefs(Context context) {
		return NQSPFManager.getInstance(context).jallarenPrefs;
	}

	/**
	 * The signed-in account's name (its e-mail), "" when no one is signed in.
	 */
	public static String getAccountName(Context context) {
		return getAccountPrefs(context).getString(EnumAccount.account_name);
	}

	public static void setAccountName(Context context, String name) {
		getAccountPrefs(context).putString(EnumAccount.account_name, name);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so storing "" as the account name is enough to
	 * count as signed out.
	 */
	public static boolean needsSignIn(Context context) {
		return TextUtils.isEmpty(getAccountName(context));
	}

	public static boolean isSignedIn(Context context) {
		return !needsSignIn(context);
	}

	/**
	 * The user id that the server assigned, "" before the first reply that carries one.
	 */
	public static String getUid(Context context) {
		return getUserPrefs(context).getString(EnumJallaRen.uid);
	}

	/**
	 * "1" once the server has reported this client as registered, "0" before (and after it reports
	 * it as not registered).
	 */
	public static String getAccountStatus(Context context) {
		return getUserPrefs(context).getString(EnumJallaRen.isregistered, "0");
	}

	/**
	 * Stores the user values of a server reply. A value missing from the reply, or empty, leaves
	 * the stored one as it was. IsRegistered is stored as "1" for "1" or "Y" (any case), else "0".
	 */
	public static void saveUserInfo(Context context, ContentValues params) {
		PrefsHelper prefs = getUserPrefs(context);

		// Each reply key maps to one stored key; ContentValues looks keys up case-sensitively, so
		// a reply carrying "uid" instead of "UID" stores nothing.
		saveValue(prefs, params, "UID", EnumJallaRen.uid);
		saveValue(prefs, params, "UserType", EnumJallaRen.usertype);
		saveValue(prefs, params, "LevelName", EnumJallaRen.levelname);
		saveValue(prefs, params, "ServiceExpiredTime", EnumJallaRen.serviceExpiredTime);

		// Any other non-empty text, such as "N" or "true", stores "0"; a missing or empty value
		// keeps the stored flag.
		String registered = params.getAsString("IsRegistered");
		if (!TextUtils.isEmpty(registered)) {
			boolean yes = registered.equals("1") || registered.equalsIgnoreCase("Y");
			prefs.putString(EnumJallaRen.isregistered, yes ? "1" : "0");
		}
	}

	/**
	 * getAsString gives the text of a non-string value, so a numeric UID of 42 is stored as "42";
	 * a null or "" value skips the write.
	 */
	private static void saveValue(PrefsHelper prefs, ContentValues params, String name, EnumJallaRen key) {
		String value = params.getAsString(name);
		if (!TextUtils.isEmpty(value)) {
			prefs.putString(key, value);
		}
	}
}
