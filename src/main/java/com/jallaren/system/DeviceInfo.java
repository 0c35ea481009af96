/*
 * Reads device and network facts from system services. Missing values become empty strings or
 * false, so callers need no null checks, except for getAndroidId, which returns whatever the
 * secure setting holds. The network methods share getActiveNetwork, which asks ConnectivityManager
 * for the current default network.
 */
package com.jallaren.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * "wifi" on a Wi-Fi connection, otherwise the APN name the mobile network reports. Empty when
	 * there is no active network or no name, never null.
	 */
	public static String getApn(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// The name is lower-cased, so "CMNET" becomes "cmnet".
		return apn == null ? "" : apn.toLowerCase();
	}

	/**
	 * MCC followed by MNC of the SIM operator, e.g. "46000". Empty when there is no SIM.
	 */
	public static String getMcnc(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives MCC and MNC together as one string of five or six digits.
		String mcnc = tm == null ? null : tm.getSimOperator();
		return mcnc == null ? "" : mcnc;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Available means the network could be used; it may still not be connected, which
		// isNetworkConnected checks.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the device is a phone, i.e. it has a telephony radio.
	 */
	public static boolean isSupported(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE marks a device without a voice radio, such as a Wi-Fi-only tablet.
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, as in airplane mode.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
