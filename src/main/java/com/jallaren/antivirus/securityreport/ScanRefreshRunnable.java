/*
 * Posted to the UI thread by onScanItem when a threat is counted; it adds the report to the
 * manager's items.
 */
package com.jallaren.antivirus.securityreport;

class ScanRefreshRunnable implements Runnable {

	final VirusScanReport report;

	ScanRefreshRunnable(VirusScanReport virusScanReport) {
		this.report = virusScanReport;
	}

	@Override
	public void run() {
		SecurityReportManager.getInstance().addItem(report);

	}

}
