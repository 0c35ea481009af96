/*
 * Both entry points end in NotificationManager.notify. showNotification builds a notification that
 * opens an activity when tapped and hands it to postNotification, which posts it under the
 * caller's id.
 */
package com.jallaren.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts status bar notifications. A later post with the same id replaces the earlier one.
 */
public class NotificationHelper {

	/**
	 * Posts a ready-built notification under the given id.
	 */
	public static void postNotification(Context context, Notification notification, int id) {
		// The notification is shown as given; its id is the only handle for replacing or
		// cancelling it later.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	/**
	 * Posts a notification with the given title, text and small icon that starts the activity
	 * intent when tapped and then goes away.
	 */
	public static void showNotification(Context context, Intent intent, String title, String text, int iconResId, int id) {
		// The id doubles as request code, so notifications with different ids keep their own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_UPDATE_CURRENT makes a repost with the same id carry the new intent's extras. The
		// text serves as both ticker and body, and the shown time is the moment of posting.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(iconResId)
				.setTicker(text)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		Notification notification;
		// Notification.Builder.build exists from API 16; older releases only offer
		// getNotification, which gives the same result.
		if (Build.VERSION.SDK_INT >= 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		postNotification(context, notification, id);
	}
}
