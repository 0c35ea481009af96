/*
 * Button listener that aborts the running contact backup through the shared controller when its
 * view is clicked.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class AbortBackupClickListener implements View.OnClickListener {

	AbortBackupClickListener(ContactBackupController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.abortBackup();
	}

	final ContactBackupController controller;
}
