/*
 * Click handler that disables the clicked view, then shows the exit dialog if the manager reports
 * danger, or else finishes with a result.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

class ScanButtonClickListener implements View.OnClickListener {
	final SecurityReportActivity activity;

	ScanButtonClickListener(SecurityReportActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		v.setClickable(false);
		if (activity.reportManager.hasDanger()) {
			activity.showExitDialog();
		} else {
			activity.finishWithResult();
		}
	}
}
