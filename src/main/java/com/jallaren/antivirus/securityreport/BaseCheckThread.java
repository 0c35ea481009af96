/*
 * Worker thread for a report's check: unless the manager has finished, it collects items, stores
 * the level from getLevel() and shows the result.
 */
package com.jallaren.antivirus.securityreport;

class BaseCheckThread extends Thread {
	
	final BaseReport report;
	
	BaseCheckThread(BaseReport baseReport) {
		this.report = baseReport;
	}

	@Override
	public void run() {
		if(!report.manager.isFinished())
		{
		report.collectItems();
		report.setLevel(report.getLevel());
		report.showResult();
		}
	}

}
