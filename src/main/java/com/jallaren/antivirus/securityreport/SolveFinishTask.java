package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.securityreport.SecurityReportManager.Security_report_status;

/**
 * This class help execute task of change the status to be finished
 * 
 */
class SolveFinishTask implements Runnable {
	final SecurityReportActivity activity;

	SolveFinishTask(SecurityReportActivity activity) {
		this.activity = activity;
	}

	/**
	 * Resets progress, marks solving finished, then re-enables the action button and list item
	 * clicks.
	 */
	public void run() {
		activity.advanceProgress(0);
		activity.reportManager
				.setStatus(Security_report_status.SOLVEFINISH);
		// update UI
		if (activity.callback != null) {
			// Listeners receive null here, not the new status.
			activity.callback.onStatusChange(null);
		}
		activity.actionButton.setClickable(true);
		activity.resultList.setOnItemClickListener(activity);
		activity.refreshViews();
	}
}
