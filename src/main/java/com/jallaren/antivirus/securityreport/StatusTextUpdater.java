/*
 * Makes the activity's action text visible and sets it to the string given at construction; as a
 * Runnable, it can be posted to run later.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

class StatusTextUpdater implements Runnable {
	final SecurityReportActivity activity;
	final String text;

	StatusTextUpdater(SecurityReportActivity securityreportactivity, String s) {
		super();
		this.activity = securityreportactivity;
		this.text = s;
	}

	public void run() {
		activity.actionText.setVisibility(View.VISIBLE);
		activity.actionText.setText(text);
	}
}
