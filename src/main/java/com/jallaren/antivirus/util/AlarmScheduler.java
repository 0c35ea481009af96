package com.jallaren.antivirus.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.date.DateUtil;

import java.text.ParseException;
import java.util.Calendar;

/**
 * The app's timed events. Each event is an alarm that sends MainService command 13 with the event
 * number as the "check_type" extra; the service hands it back to handleEvent. Event 3 is the daily
 * check of the app server for a newer virus database, due at next_dialycheck_time (set from the
 * server's NextConnectTime). Event 4 is the query of the whitelist server for a newer whitelist, due
 * at next_update_avwhitelist_time (set from the server's VirusWhiteListQueryCycle).
 */
public class AlarmScheduler {
	public static String checkTypeExtra = "check_type";

	private static AlarmScheduler instance;
	private Context context;

	private AlarmScheduler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmScheduler(context);
		}
		return instance;
	}

	/**
	 * The request code identifies the alarm. Cancelling and then setting with the same code
	 * replaces any earlier alarm. The time is wall-clock milliseconds and wakes the device.
	 */
	public static void scheduleAlarm(Context ctx, int checkType, int code, long when) {
		AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = MainService.createCommandIntent(ctx, 13);
		// checkType reaches the service as the "check_type" extra.
		intent.putExtra(checkTypeExtra, checkType);
		PendingIntent pd = PendingIntent.getService(ctx, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.cancel(pd);
		mgr.set(AlarmManager.RTC_WAKEUP, when, pd);
	}

	/**
	 * Sets the alarms again when MainService starts: alarms do not outlive a reboot or a stop of
	 * the app. A time already past makes the event run at once.
	 */
	public void start() {
		schedule(3);
		schedule(4);
	}

	/**
	 * Sets the alarm of the event at its stored time. While no time is stored, event 3 is not set
	 * and event 4 runs at once.
	 */
	public void schedule(int event) {
		if (event == 3) {
			String next = NQSPFManager.getInstance(context).jallarenPrefs
					.getString(EnumJallaRen.next_dialycheck_time);
			if (!TextUtils.isEmpty(next)) {
				try {
					scheduleAlarm(context, 3, 3, DateUtil.parse(next));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else if (event == 4) {
			long next = NQSPFManager.getInstance(context).jallarenPrefs
					.getLong(EnumJallaRen.next_update_avwhitelist_time, 0L);
			if (next == 0L) {
				handleEvent(4);
			} else {
				scheduleAlarm(context, 4, 4, next);
			}
		}
	}

	/**
	 * Runs the event whose alarm went off. The daily check (command 16, which chains the database
	 * download when the server has a newer one) runs off the main thread; its reply stores the next
	 * connect time and schedules event 3 again. The whitelist query (command 57, which chains the
	 * whitelist download) runs the same way; its reply stores the next query time and schedules
	 * event 4 again.
	 */
	public void handleEvent(int event) {
		final int command;
		if (event == 3) {
			NQSPFManager.getInstance(context).jallarenPrefs.putString(
					EnumJallaRen.last_dialycheck_time, DateUtil.format(Calendar.getInstance()));
			command = 16;
		} else if (event == 4) {
			command = 57;
		} else {
			return;
		}
		new Thread() {
			public void run() {
				ProtocolStarter.startRequest(null, context, command, true);
			}
		}.start();
	}
}
