/*
 * Flips the finance protection switch, saves it to settings and refreshes the activity's counts.
 * Only turning it on also sends MainService a command intent (2) with BlockCommand 4, the value
 * ProtectionController.handleCommand maps to resume. Turning it off sends nothing.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.view.View;

import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

class ProtectionToggleListener implements View.OnClickListener
{
	final ProtectionMainActivity activity;

	ProtectionToggleListener(ProtectionMainActivity _activity)
	{
		this.activity = _activity;
	}

	@Override
	public void onClick(View v)
	{
		if(activity.financeProtectionOn)
		{
			activity.financeProtectionOn = !activity.financeProtectionOn;
			activity.settings.putBoolean(EnumSettingTag.finance_account_protection,activity.financeProtectionOn);
			activity.updateCounts();
		}
		else
		{
			activity.financeProtectionOn = !activity.financeProtectionOn;
			activity.settings.putBoolean(EnumSettingTag.finance_account_protection,activity.financeProtectionOn);
			activity.updateCounts();
			
			if(activity.financeProtectionOn)
			{
				Intent intent = MainService.createCommandIntent(activity.context, 2);
				intent.putExtra("BlockCommand", 4);
				activity.startService(intent);
			}
		}
	}
}
