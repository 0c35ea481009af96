/*
 * Calls processNextApk for every message it receives; BackgroundScanTask messages it after each
 * scanning run to advance the queue.
 */
package com.jallaren.antivirus.services;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
	final MainService service;

	ServiceHandler(MainService mainservice) {
		super();
		this.service = mainservice;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		service.processNextApk();
	}
}
