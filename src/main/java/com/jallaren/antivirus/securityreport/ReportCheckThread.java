/*
 * Background thread that collects one item's entries and shows its result, unless the manager has
 * already finished.
 */
package com.jallaren.antivirus.securityreport;

class ReportCheckThread extends Thread {
	final OptimizationItem task;
	
	ReportCheckThread(OptimizationItem parent) {
		this.task = parent;
	}
	
	@Override
	public void run() {
		if(!SecurityReportManager.getInstance().isFinished()) {
			task.collectItems();
			task.showResult();
		}
	}
}
