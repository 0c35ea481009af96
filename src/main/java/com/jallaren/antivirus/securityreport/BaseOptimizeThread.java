/*
 * Worker thread for a report's optimize step: it shows the title, runs execute(), marks the report
 * OPTIMIZED, and then finishReport() passes control down the chain.
 */
package com.jallaren.antivirus.securityreport;

class BaseOptimizeThread extends Thread {
	
	final BaseReport report;
	BaseOptimizeThread(BaseReport baseReport) {
		this.report = baseReport;
	}

	@Override
	public void run() {
		report.listener.showMessage(report.getTitle());
		report.execute();
		report.setLevel(SecurityReportIntface.Report_result_level.OPTIMIZED);
		report.finishReport();		
	}
	

}
