/*
 * The share chooser's negative button closes ShowShareListActivity without sharing, the same
 * result as cancelling.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

class ShareChooserNegativeListener implements DialogInterface.OnClickListener {
	final ShowShareListActivity activity;

	ShareChooserNegativeListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
