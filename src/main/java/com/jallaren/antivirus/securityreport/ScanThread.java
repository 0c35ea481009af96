/*
 * Worker thread for the virus report's action: it shows the title, runs execute() on the threats,
 * and then finishReport() continues the chain.
 */
package com.jallaren.antivirus.securityreport;

class ScanThread extends Thread {
	
	final VirusScanReport report;
	
	ScanThread(VirusScanReport virusScanReport ) {
		this.report = virusScanReport;
	}

	@Override
	public void run() {
		report.listener.showMessage(report.getTitle());
		report.execute();
		report.finishReport();
	}

}
