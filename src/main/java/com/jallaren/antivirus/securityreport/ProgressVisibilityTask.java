/*
 * Runnable that sets up the activity's progress bar from a length. A non-zero length shows the bar
 * with that maximum, negative values included. Zero makes the bar INVISIBLE, so it still keeps its
 * layout space.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

import com.jallaren.antivirus.util.LogUtil;

/**
 * This class shows or hides the progressbar depending on the check length
 * 
 */
class ProgressVisibilityTask implements Runnable {
	final SecurityReportActivity activity;
	final int length;

	ProgressVisibilityTask(SecurityReportActivity activity, int length) {
		this.activity = activity;
		this.length = length;
	}

	public void run() {

		LogUtil.logDebug("SecurityReport",
				"checkProgressBar lenght :" + length);
		if (length != 0) {
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setMax(length);
		} else {
			activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
