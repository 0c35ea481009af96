/*
 * Builds an ongoing notification from the app's own label, icon and launch intent. It passes the
 * notification to startForeground, which marks the service as foreground so the system is less
 * likely to stop it under memory pressure.
 */
package com.jallaren.system.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Keeps a long-running service from being killed to free memory.
 */
public class ServiceHelper {

	private static final int NOTIFICATION_ID = 0x5e41;

	/**
	 * Puts the service in the foreground, with an ongoing notification under the app's name and
	 * icon that opens the app. The system ends the foreground state when the service stops.
	 */
	public static void init(Service service) {
		ApplicationInfo appInfo = service.getApplicationInfo();
		// An app without an icon of its own falls back to the system default, since a notification
		// needs a small icon.
		int icon = appInfo.icon != 0 ? appInfo.icon : android.R.drawable.sym_def_app_icon;
		Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
		// A package with no launcher activity gets an empty intent, so the notification still has
		// a content intent.
		if (launch == null) {
			launch = new Intent();
		}
		// The notification id doubles as the request code. Flags of 0 reuse an existing matching
		// PendingIntent unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(service, NOTIFICATION_ID, launch, 0);
		Notification.Builder builder = new Notification.Builder(service)
				.setSmallIcon(icon)
				.setContentTitle(service.getPackageManager().getApplicationLabel(appInfo))
				.setContentIntent(contentIntent)
				.setOngoing(true);
		Notification notification;
		if (Build.VERSION.SDK_INT >= 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		// Calling this again with the same id replaces the notification.
		service.startForeground(NOTIFICATION_ID, notification);
	}
}
