/*
 * Retry button listener: requestRetry closes the dialog and queues a new run, so the dismissDialog
 * that follows finds nothing left to close.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class RetryBackupClickListener implements View.OnClickListener {

	RetryBackupClickListener(ContactBackupController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.requestRetry();
		controller.dismissDialog();
	}

	final ContactBackupController controller;
}
