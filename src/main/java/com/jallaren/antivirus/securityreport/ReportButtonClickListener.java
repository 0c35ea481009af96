package com.jallaren.antivirus.securityreport;

import android.view.View;

class ReportButtonClickListener implements android.view.View.OnClickListener {
	final SecurityReportActivity activity;

	ReportButtonClickListener(SecurityReportActivity securityreportactivity) {
		super();
		this.activity = securityreportactivity;
	}

	/**
	 * While checking, this stops the check and closes. Before a check or solve has finished, it
	 * just closes. After that, remaining danger asks before exiting; otherwise it closes and
	 * returns the result.
	 */
	public void onClick(View view) {
		if (activity.reportManager.getStatus().equals(SecurityReportManager.Security_report_status.CHECKING)) {
			activity.stopAndFinish();
			activity.finish();
		} else if (!(activity.reportManager.getStatus().equals(SecurityReportManager.Security_report_status.CHECKFINISH)|| activity.reportManager.getStatus().equals(SecurityReportManager.Security_report_status.SOLVEFINISH))) {
			activity.finish();
		} else if (activity.reportManager.hasDanger()) {
			activity.showExitDialog();
		} else {
			activity.finishWithResult();
		}
	}
}
