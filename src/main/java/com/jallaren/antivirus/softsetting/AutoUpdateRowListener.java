/*
 * toggle flips the checkbox, which fires AutoUpdateSwitchListener, so a tap on the row also stores
 * the new value.
 */
package com.jallaren.antivirus.softsetting;

import android.view.View;

/**
 * A tap anywhere on the automatic-update row flips its switch.
 */
class AutoUpdateRowListener implements View.OnClickListener {
	final AntiVirusSetting activity;

	AutoUpdateRowListener(AntiVirusSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.autoUpdateBox.toggle();
	}
}
