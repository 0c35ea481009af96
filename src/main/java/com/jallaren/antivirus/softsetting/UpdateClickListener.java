/*
 * Sends a tap on the view it is attached to on to startUpdate of the setting screen it was built
 * with.
 */
package com.jallaren.antivirus.softsetting;

import android.view.View;

/**
 * The update row starts the virus-database update.
 */
class UpdateClickListener implements View.OnClickListener {
	final AntiVirusSetting activity;

	UpdateClickListener(AntiVirusSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startUpdate();
	}
}
