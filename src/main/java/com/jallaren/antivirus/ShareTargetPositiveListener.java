package com.jallaren.antivirus;

import android.content.DialogInterface;

class ShareTargetPositiveListener implements DialogInterface.OnClickListener {
	final ShowShareListActivity activity;

	ShareTargetPositiveListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
