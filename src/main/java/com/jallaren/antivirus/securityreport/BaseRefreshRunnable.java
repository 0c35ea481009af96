/*
 * Posted to the UI thread by showResult, so that the report is added to the manager's items there.
 */
package com.jallaren.antivirus.securityreport;

class BaseRefreshRunnable implements Runnable {

	final BaseReport report;

	BaseRefreshRunnable(BaseReport baseReport) {
		this.report = baseReport;
	}

	@Override
	public void run() {
		SecurityReportManager.getInstance().addItem(report);

	}

}
