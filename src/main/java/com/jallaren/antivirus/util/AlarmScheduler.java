package com.jallaren.antivirus.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jallaren.antivirus.services.MainService;

public class AlarmScheduler {
	public static String checkTypeExtra = "check_type";

	/**
	 * The request code identifies the alarm. Cancelling and then setting with the same code
	 * replaces any earlier alarm. The time is wall-clock milliseconds and wakes the device.
	 */
	public static void scheduleAlarm(Context ctx, int addFlags, int code, long when) {
		AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = MainService.createCommandIntent(ctx, 13);
		// addFlags reaches the service as the "check_type" extra.
		intent.putExtra(checkTypeExtra, addFlags);
		PendingIntent pd = PendingIntent.getService(ctx, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.cancel(pd);
		mgr.set(AlarmManager.RTC_WAKEUP, when, pd);
	}
}
