/*
 * Static logging front end. Only logDebug writes output, and only when debugSwitch equals "y" in
 * any case; the other methods have empty bodies.
 */
package com.jallaren.antivirus.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class LogUtil {
	private static boolean debugEnabled = false;
	private static String debugSwitch = "n";

	public static void logWithContext(Context context, String tag, int level) {
	}

	/**
	 * A null exception is ignored; otherwise only its message is passed to logError.
	 */
	public static void logException(String tag, Exception exception) {
		if (exception != null) {
			logError(tag, exception.getMessage());
		}
	}

	public static void logDebug(String tag, String string) {
		if (debugSwitch.equalsIgnoreCase("y")) {
			// An empty or null tag falls back to the tag "nqav".
			if (TextUtils.isEmpty(tag)) {
				Log.d("nqav", string);
			} else {
				Log.d(tag, string);
			}
		}
	}

	public static void logInfo(String tag, String string) {
	}

	public static void logWarn(String tag, String string) {
	}

	public static void logError(String tag, String string) {
	}
}
