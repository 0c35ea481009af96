/*
 * When the error report dialog is cancelled, the report file is deleted and ErrorReportActivity
 * closes; no dismiss is needed, because cancelling a dialog dismisses it.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ErrorReportCancelListener implements DialogInterface.OnCancelListener {
	final ErrorReportActivity activity;

	ErrorReportCancelListener(final ErrorReportActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dlg) {
		activity.deleteReportFile();
		activity.finish();
	}
}
