/*
 * On cancelling the waiting dialog, logs the cancel, stops the activity's waiting state, then
 * shows the cancelled message.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

import com.jallaren.antivirus.util.LogUtil;

class WaitingDialogCancelListener implements DialogInterface.OnCancelListener {
	final BaseActivity activity;

	WaitingDialogCancelListener(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtil.logDebug("InAppBillingService", "WaitingDialog cancel！");
		activity.cancelWaiting();
		activity.showMessage(R.string.more_canceled);
	}

}
