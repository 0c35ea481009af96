/*
 * Timer task for the cloud phase: each run advances progress by one step, until cloudTicks passes
 * getLoopCount and the scan is ended.
 */
package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.util.LogUtil;

import java.util.TimerTask;

class CloudUpdateTask extends TimerTask {

	final VirusScanReport report;

	CloudUpdateTask(VirusScanReport virusScanReport) {
		this.report = virusScanReport;
	}

	@Override
	public void run() {
		LogUtil.logDebug("UpdateCloudTask", "UpdateCloudTask sum : "
				+ report.cloudTicks);
		// With getLoopCount 20, the first 21 runs each advance progress, and the 22nd run calls
		// onScanEnd.
		if (report.cloudTicks > report.getLoopCount()) {
			report.onScanEnd();
		} else {
			report.listener.advanceProgress(1);
			report.cloudTicks++;
		}
	}

}
