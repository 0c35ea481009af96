/*
 * The share chooser's positive button moves on to the share target dialog; the screen stays open
 * for the pick there.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;

class ShareChooserPositiveListener implements DialogInterface.OnClickListener {
	final ShowShareListActivity activity;

	ShareChooserPositiveListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showShareTargetDialog();
	}
}
