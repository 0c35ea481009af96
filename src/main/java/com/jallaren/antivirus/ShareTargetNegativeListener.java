/*
 * The share target dialog's negative button closes ShowShareListActivity with nothing shared.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

class ShareTargetNegativeListener implements DialogInterface.OnClickListener {
	final ShowShareListActivity activity;

	ShareTargetNegativeListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
