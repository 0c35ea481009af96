/*
 * Accepting the report hands it to sendReportWithFallback, then dismisses the dialog and closes
 * ErrorReportActivity; unlike the cancel and negative listeners, this one leaves the report file
 * in place.
 */
package com.jallaren.antivirus;

import android.view.View;

import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ErrorReportPositiveListener implements View.OnClickListener {
	final ErrorReportActivity activity;
	final ConfirmDialog dialog;

	ErrorReportPositiveListener(final ErrorReportActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The file stays: the e-mail app reads the attachment after this screen has closed.
		activity.sendReportWithFallback();
		dialog.dismiss();
		activity.finish();
	}
}
