/*
 * Cancelling the share target dialog closes ShowShareListActivity without sharing anything.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

class ShareTargetCancelListener implements DialogInterface.OnCancelListener {
	final ShowShareListActivity activity;

	ShareTargetCancelListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
