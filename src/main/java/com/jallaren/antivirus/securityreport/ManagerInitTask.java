/*
 * Sets up a scan run on the given manager. It builds the scan chain as the current item and sizes
 * the progress bar from scanCount, and only then starts that item's check.
 */
package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.BaseActivity;

class ManagerInitTask implements Runnable {
	final BaseActivity activity;
	final ReportUiListener callback;
	final SecurityReportManager manager;
	ManagerInitTask(SecurityReportManager manager, BaseActivity activity, ReportUiListener callback) {
		this.manager = manager;
		this.activity = activity;
		this.callback = callback;
	}
	
	public void run() {
		manager.currentItem = manager.buildScanChain(activity);
		callback.setProgressMax(SecurityReportManager.scanCount);
		manager.currentItem.startCheck();
	}
}
