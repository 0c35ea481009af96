/*
 * Click handler that hands the click to the activity's prepareSolving, whichever view was clicked.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	final SecurityReportActivity activity;

	StartClickListener(SecurityReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.prepareSolving();
	}

}
