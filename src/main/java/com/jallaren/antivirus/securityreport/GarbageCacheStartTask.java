/*
 * Posted onto the cache report's handler thread, so that collectItems runs the cache scan there.
 */
package com.jallaren.antivirus.securityreport;

class GarbageCacheStartTask implements Runnable {

	final GarbageCacheReport report;

	GarbageCacheStartTask(GarbageCacheReport baseReport) {
		report = baseReport;
	}

	@Override
	public void run() {
		report.collectItems();
	}

}
