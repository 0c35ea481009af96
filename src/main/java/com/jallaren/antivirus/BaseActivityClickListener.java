/*
 * Forwards every click it receives to its activity's onViewClicked, whichever view was clicked.
 */
package com.jallaren.antivirus;

import android.view.View;

class BaseActivityClickListener implements View.OnClickListener {
	final BaseActivity activity;

	BaseActivityClickListener(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onViewClicked();
	}

}
