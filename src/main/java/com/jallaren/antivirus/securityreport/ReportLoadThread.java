/*
 * Background thread that shows the item's title through its listener, then executes the item and
 * finishes its report, in that order.
 */
package com.jallaren.antivirus.securityreport;

class ReportLoadThread extends Thread {
	final OptimizationItem task;
	
	ReportLoadThread(OptimizationItem parent) {
		this.task = parent;
	}
	
	@Override
	public void run() {
		task.listener.showMessage(task.getTitle());
		task.execute();
		task.finishReport();
	}
}
