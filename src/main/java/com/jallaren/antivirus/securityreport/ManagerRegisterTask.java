/*
 * When run, adds the given item to the shared report manager singleton.
 */
package com.jallaren.antivirus.securityreport;

class ManagerRegisterTask implements Runnable {
	final OptimizationItem task;
	
	ManagerRegisterTask(OptimizationItem parent) {
		this.task = parent;
	}
	
	public void run() {
		SecurityReportManager.getInstance().addItem(task);
	}
}
