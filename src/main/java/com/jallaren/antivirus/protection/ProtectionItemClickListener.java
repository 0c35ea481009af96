/*
 * Handles a tap on a row's action button. With finance protection off it shows a tip. Otherwise it
 * builds a confirm dialog and hands the dialog's buttons to a DialogButtonListener.
 */
package com.jallaren.antivirus.protection;

import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ProtectionItemClickListener implements View.OnClickListener
{
	final ProtectionAppAdapter adapter;
	final AppEntry item;

	ProtectionItemClickListener(ProtectionAppAdapter _adapter, AppEntry appEntry)
	{
		this.adapter = _adapter;
		this.item = appEntry;
	}

	@Override
	public void onClick(View v)
	{
		if(!adapter.financeProtectionOn) {
			Toast.makeText(adapter.context, R.string.lock_switch_close_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The dialog is kept on the adapter so that DialogButtonListener can dismiss it through
		// this listener's adapter.
		adapter.dialog = new ConfirmDialog(adapter.activity,
				adapter.context.getString(R.string.popup_title),
				adapter.context.getString(R.string.protection_delete_confirm),
						adapter.context.getString(R.string.commom_ok),
						adapter.context.getString(R.string.commom_cancel));
		adapter.dialog.setButtonListener(new DialogButtonListener(this));
		adapter.dialog.show();
	}
}
