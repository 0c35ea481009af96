/*
 * Runs once on retryTimer, 5 s after scheduling. If retries are still wanted and the request
 * manager is idle and connected, it stamps lastRetryTime, which starts a new one-hour wait. In
 * every case it cancels and clears the timer, so another retry can be scheduled.
 */
package com.jallaren.antivirus.services;

import com.jallaren.antivirus.net.request.NetRequestManager;
import com.jallaren.antivirus.util.LogUtil;

import java.util.TimerTask;

class NetworkRetryTask extends TimerTask {
	final MainService service;

	NetworkRetryTask(MainService mainservice) {
		super();
		this.service = mainservice;
	}

	public void run() {
		if (service.networkRetryFlag) {
			NetRequestManager manager = NetRequestManager.getInstance(service.context);
			if (!manager.isBusy() && manager.isConnected()) {
				service.lastRetryTime = System.currentTimeMillis();
				LogUtil.logDebug("MainService", "2 mLastRetryTime = System.currentTimeMillis() = " + service.lastRetryTime);
			}
		}
		if (service.retryTimer != null) {
			service.retryTimer.cancel();
			service.retryTimer = null;
		}
	}
}
