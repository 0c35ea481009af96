/*
 * Cancelling the share chooser dialog closes ShowShareListActivity with nothing shared.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

class ShareChooserCancelListener implements DialogInterface.OnCancelListener {
	final ShowShareListActivity activity;

	ShareChooserCancelListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
