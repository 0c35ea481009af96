/*
 * Runs sendReport on its own thread, so stopScan returns without waiting for the store write.
 */
package com.jallaren.antivirus.securityreport;

class SaveResultsThread extends Thread {

	final VirusScanReport report;

	SaveResultsThread(VirusScanReport virusScanReport) {

		this.report = virusScanReport;
	}

	@Override
	public void run() {
		report.sendReport(report.context);
	}

}
