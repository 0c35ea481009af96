/*
 * Click handler that acts only while the view is shown: it disables the view, then stops and
 * finishes the activity.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

class VisibleClickListener implements View.OnClickListener {
	final SecurityReportActivity activity;

	VisibleClickListener(SecurityReportActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (v.isShown()) {
			v.setClickable(false);
			activity.stopAndFinish();
		}
	}
}
