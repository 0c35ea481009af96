/*
 * When a dialog is cancelled, asks the activity's pending task (if one is set) to cancel its
 * request, then shows the cancelled message.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final BaseActivity activity;

	DialogCancelListener(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dlg) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancelRequest();
		}
		activity.showMessage(R.string.more_canceled);
	}
}
