/*
 * Opens the activity's list popup of titles, given scanButton, and stores it in activity.popup so
 * that MenuItemClickListener can dismiss it.
 */
package com.jallaren.antivirus.protection;

import android.view.View;

import com.jallaren.antivirus.util.ArrayDialogUtil;

class ShowDialogListener implements View.OnClickListener
{
	final ProtectionMainActivity activity;

	ShowDialogListener(ProtectionMainActivity _activity)
	{
		this.activity = _activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.popup = ArrayDialogUtil.showListPopup(activity, activity.titles, 
				activity.itemClickListener, activity.scanButton);
	}
}
