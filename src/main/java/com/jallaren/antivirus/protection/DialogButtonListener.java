package com.jallaren.antivirus.protection;

import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;

/**
 * OK stores the package as type 2 (removed by the user), keeping its installed flag, with
 * needReport 1, then drops it from the adapter's copy and refreshes the list. Any id other than
 * OK or cancel leaves the dialog open.
 */
class DialogButtonListener implements View.OnClickListener
{
	final ProtectionItemClickListener parent;

	DialogButtonListener(ProtectionItemClickListener itemListener)
	{
		this.parent = itemListener;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.popup_ok:
			if (parent.adapter.context instanceof ProtectionDeleteListActivity)
			{
				((ProtectionDeleteListActivity) parent.adapter.context).getCategory();
			}
			ProtectionManager.getInstance(parent.adapter.context).saveEntry(parent.item.packageName, parent.item.category, 2, parent.item.extra, 1);
			
			Toast.makeText(parent.adapter.context, R.string.protection_del_successul_tip, Toast.LENGTH_SHORT)
					.show();

			parent.adapter.items.remove(parent.item);
			parent.adapter.notifyDataSetChanged();		
			parent.adapter.dialog.dismiss();

			break;
		case R.id.popup_cancel:
			parent.adapter.dialog.dismiss();
			
			break;
		}
	}
}
