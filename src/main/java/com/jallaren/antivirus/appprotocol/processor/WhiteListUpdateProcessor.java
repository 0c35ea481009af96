/*
 * Queries the whitelist server for the latest whitelist and its query cycle. A newer version with
 * a file name starts a download through ProtocolStarter.startRequestWithParams with the same
 * listener. A positive cycle of days sets the next query time, schedules alarm 4 and logs event 5.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.util.AlarmScheduler;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.antivirus.util.ProductUtil;
import com.jallaren.antivirus.stats.EventTracker;

import java.io.IOException;
import java.util.Calendar;

public class WhiteListUpdateProcessor extends BaseUpdateProcessor {
	private final UpdateCallback listener;

	public WhiteListUpdateProcessor(BaseActivity activity, Context context,
			UpdateCallback listener) {
		super(activity, context);

		this.listener = listener;
	}

	@Override
	protected void onPrepare() {
		PrefsHelper jallarenPreference = NQSPFManager.getInstance(context).jallarenPrefs;
		// With no stored local version "2015050701" is used, so any server version that sorts
		// after it starts a download.
		appValue.localWhiteListVersion = jallarenPreference.getString(EnumJallaRen.local_white_list_version, "2015050701");

		LogUtil.logDebug("avwhitedb", "local whitelist viersion : " + appValue.localWhiteListVersion);
	}

	@Override
	protected void connect(String url, byte[] content, boolean repeated) throws IOException {
		// The url argument is ignored. The request always goes to AppHelper.getWhitelistServerUrl(context).
		super.connect(AppHelper.getWhitelistServerUrl(context), content, repeated);
	}

	@Override
	protected void handleResponseOthers() {
		String queryCycle = params.getAsString("VirusWhiteListQueryCycle");
		String latestVersion = params.getAsString("VirusWhiteListLatestVersion");
		String latestFileName = params.getAsString("VirusWhiteListLatestFileName");

		LogUtil.logDebug("avwhitedb", "querytime : " + queryCycle + " latestWhiteListVersion : "
						+ latestVersion + " latestWhiteListFileName : " + latestFileName);

		if (!TextUtils.isEmpty(latestVersion)) {
			// String order: local "2015050701" against latest "2015050702" gives a negative result
			// and a download, while an equal version does nothing.
			if (appValue.localWhiteListVersion.compareTo(latestVersion) < 0) {
				if (!TextUtils.isEmpty(latestFileName)) {
					ProtocolStarter.startRequestWithParams(activity, context,
							listener, latestFileName, latestVersion);
				}
			}
		}

		if (TextUtils.isEmpty(queryCycle))
			return;

		// parseInt throws NumberFormatException for a non-numeric cycle, after any download has
		// already been started.
		int queryTime = Integer.parseInt(queryCycle);

		// Zero or negative cycles leave the schedule alone. A cycle of "7" sets the next query to
		// now plus 7 calendar days, in milliseconds.
		if (queryTime > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, queryTime);

			LogUtil.logDebug("avwhitedb", "intervalTime : " + calendar.getTimeInMillis());
			ProductUtil.setNextWhiteListQueryTime(context, calendar.getTimeInMillis());
			AlarmScheduler.getInstance(context).schedule(4);
			EventTracker.getInstance(context).logEvent(5);// 记录下本地日志
		}
	}

}
