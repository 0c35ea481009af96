/*
 * Dialog key listener that swallows the search key and leaves every other key to the dialog's
 * default handling.
 */
package com.jallaren.antivirus;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final BaseActivity activity;

	DialogKeyListener(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks the search key as handled, so the dialog's default key handling
		// never sees it.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
}
