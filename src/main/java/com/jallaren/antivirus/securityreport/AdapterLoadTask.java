package com.jallaren.antivirus.securityreport;

/**
 * This class help execute task of adapter loading
 * 
 */
class AdapterLoadTask implements Runnable {
	final SecurityReportActivity activity;

	AdapterLoadTask(SecurityReportActivity activity) {
		this.activity = activity;
	}

	/**
	 * Re-enables item clicks, shares the adapter's current items with the report manager, then
	 * waits for progress.
	 */
	public void run() {
		// enable click event
		activity.resultList.setOnItemClickListener(activity);
		activity.reportManager.setItems(activity.resultAdapter.getItems());
		activity.waitForProgress();
	}
}
