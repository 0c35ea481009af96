/*
 * Writes each new switch state to the setting through setAutoUpdate. It fires on direct taps, on
 * row taps through toggle, and on onResume's setChecked when the state changes.
 */
package com.jallaren.antivirus.softsetting;

import android.widget.CompoundButton;

/**
 * Stores the automatic-update switch as it changes.
 */
class AutoUpdateSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final AntiVirusSetting activity;

	AutoUpdateSwitchListener(AntiVirusSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.setAutoUpdate(isChecked);
	}
}
