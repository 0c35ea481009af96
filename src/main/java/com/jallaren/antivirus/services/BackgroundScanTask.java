/*
 * Runs when processNextApk posts it. Each run restarts the background scanner, decrements
 * scanCountdown, clears handlingApk and messages serviceHandler to take the next package. Once the
 * countdown is at zero, a run only resets it to 6. Example: starting from 5, five runs scan and
 * the sixth only resets.
 */
package com.jallaren.antivirus.services;

import android.os.Message;

import com.jallaren.antivirus.scan.BackgroundScanHandler;

import java.util.TimerTask;

class BackgroundScanTask extends TimerTask {
	final MainService service;

	BackgroundScanTask(MainService mainservice) {
		super();
		this.service = mainservice;
	}

	public void run() {
		if (service.scanCountdown <= 0) {
			service.scanCountdown = 6;
		} else {
			if (service.bgScanHandler != null) {
				service.bgScanHandler.stopScan();
				service.bgScanHandler = null;
			}
			service.scanCountdown--;
			service.bgScanHandler = new BackgroundScanHandler(service.getApplicationContext());
			service.bgScanHandler.startBGScan();
			service.handlingApk = false;
			Message msg = service.serviceHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
}
