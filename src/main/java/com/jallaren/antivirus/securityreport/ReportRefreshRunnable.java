/*
 * Posted to the UI thread by VirusScanReport.showResult, so that report is added to the manager's
 * items there.
 */
package com.jallaren.antivirus.securityreport;

class ReportRefreshRunnable implements Runnable {

	final VirusScanReport report;

	ReportRefreshRunnable(VirusScanReport virusScanReport) {

		this.report = virusScanReport;
	}

	@Override
	public void run() {
		SecurityReportManager.getInstance().addItem(report);

	}

}
