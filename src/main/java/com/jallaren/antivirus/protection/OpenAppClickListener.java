/*
 * Launches a protected app from the main screen, but only while the finance protection switch is
 * on; otherwise it shows a tip. A null launch intent and any exception both end in the same
 * app-not-found toast.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;

class OpenAppClickListener implements View.OnClickListener
{
	final ProtectionMainActivity activity;
	final String packageName;
	
	OpenAppClickListener(ProtectionMainActivity _activity, String packageName)
	{
		this.activity = _activity;
		this.packageName = packageName;
	}
	
	@Override
	public void onClick(View v)
	{
		if(!activity.financeProtectionOn) {
			Toast.makeText(activity.context, R.string.lock_switch_close_tips, Toast.LENGTH_LONG).show();
			return;
		}
		
		try {
			Intent intent = activity.getLaunchIntent(packageName);

			if (intent != null) {
				// These flags start the app in its own task, as a launcher would.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity.context, R.string.lock_app_not_found,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity.context, R.string.lock_app_not_found,
					Toast.LENGTH_LONG).show();
		}
	}
}
