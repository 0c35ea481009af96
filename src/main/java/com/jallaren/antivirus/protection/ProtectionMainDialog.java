/*
 * Confirm dialog tied to ProtectionMainActivity. onConfirm is overridden with an empty body, and
 * the stored activity is not read in this class.
 */
package com.jallaren.antivirus.protection;

import android.app.Activity;

import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ProtectionMainDialog extends ConfirmDialog
{
	final ProtectionMainActivity activity;

	ProtectionMainDialog(ProtectionMainActivity _activity,
			Activity ownerActivity, String _title, String _comment,
			String ok, String cancel)
	{
		super(ownerActivity, _title, _comment, ok, cancel);
		this.activity = _activity;
	}

	@Override
	public void onConfirm()
	{
	}
}
