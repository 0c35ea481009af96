/*
 * Declining the report deletes its file and dismisses the dialog, and only then closes
 * ErrorReportActivity, so the dialog is not left open over a finished screen.
 */
package com.jallaren.antivirus;

import android.view.View;

import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ErrorReportNegativeListener implements View.OnClickListener {
	final ErrorReportActivity activity;
	final ConfirmDialog dialog;

	ErrorReportNegativeListener(final ErrorReportActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.deleteReportFile();
		dialog.dismiss();
		activity.finish();
	}
}
