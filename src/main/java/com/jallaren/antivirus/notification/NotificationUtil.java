/*
 * Posts one status notification under a fixed id through NotificationHelper. It is titled with the
 * app name and opens the launcher activity when tapped.
 */
package com.jallaren.antivirus.notification;

import android.content.Context;
import android.content.Intent;

import com.jallaren.antivirus.R;
import com.jallaren.notification.NotificationHelper;

/**
 * The app's general status notification (real-time monitor running, new app installed).
 */
public class NotificationUtil {

	/** Each new message replaces the previous one. */
	private static final int NOTIFY_ID = 1;

	/**
	 * Shows the text under the app name with the app's icon; a tap opens the app's launcher
	 * activity.
	 */
	public static void showNotification(Context context, String content) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			// No launcher activity: the notification only goes away when tapped.
			intent = new Intent();
		}
		// Passes the icon resource from the app's own ApplicationInfo.
		NotificationHelper.showNotification(context, intent, context.getString(R.string.app_name), content,
				context.getApplicationInfo().icon, NOTIFY_ID);
	}
}
