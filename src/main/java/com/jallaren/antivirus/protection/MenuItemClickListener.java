/*
 * Handles taps in the popup list that ShowDialogListener opens. Position 0 closes the popup and
 * starts ProtectionDeleteActivity with request code 100; every other position is ignored.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener  implements AdapterView.OnItemClickListener 
{
	final ProtectionMainActivity activity;
	
	MenuItemClickListener(ProtectionMainActivity _activity)
	{
		this.activity = _activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		switch(position)
		{
		case 0://manager
			activity.popup.dismiss();
			activity.startActivityForResult(new Intent(activity.context, 
					ProtectionDeleteActivity.class), 100);
			break;
		}
	}

}
