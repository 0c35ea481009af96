/*
 * Finishes a check on the UI thread. It fills and then hides the progress bar, marks the report
 * manager CHECKFINISH, and refreshes the activity's views. Any registered callback is then told of
 * the status change.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

import com.jallaren.antivirus.securityreport.SecurityReportManager.Security_report_status;

class CheckFinishTask implements Runnable {
	final ProgressTimerTask parent;
	CheckFinishTask(ProgressTimerTask parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.activity.progressBar.setProgress(parent.activity.progressBar.getMax());
		parent.activity.progressBar.setVisibility(View.INVISIBLE);
		parent.activity.reportManager
				.setStatus(Security_report_status.CHECKFINISH);
		parent.activity.onReportUpdated((BaseReport) null);
		parent.activity.refreshViews();
		// The callback is optional and gets a null status; the manager holds the new status.
		if (parent.activity.callback != null) {
			parent.activity.callback.onStatusChange(null);
		}
		parent.activity.advanceProgress(0);
	}
}
