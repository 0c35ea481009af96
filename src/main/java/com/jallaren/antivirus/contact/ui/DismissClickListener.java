/*
 * Click listener that closes the controller's current dialog and leaves the backup state
 * unchanged.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	DismissClickListener(ContactBackupController controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View v) {
		controller.dismissDialog();
	}

	final ContactBackupController controller;
}
