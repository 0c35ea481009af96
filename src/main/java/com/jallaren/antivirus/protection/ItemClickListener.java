package com.jallaren.antivirus.protection;

import android.view.View;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.bean.AppItem;

/**
 * Toggles a tapped row's item. It reads the item from the view's tag, flips its selected flag,
 * redraws a check box through the adapter's shared holder and tells the listener if one is set. It
 * then refreshes the list so getView redraws every row from the flags.
 */
class ItemClickListener implements View.OnClickListener {
	final AppListAdapter adapter;

	ItemClickListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		AppItem info = (AppItem) v.getTag();
		if (! info.selected) {
			info.selected = true;
			adapter.holder.checkIcon.setBackgroundResource(R.drawable.check_box_select);
			if (adapter.listener != null) {
				this.adapter.listener.onItemToggled(info);				
			}
		} else {
			info.selected = false;
			adapter.holder.checkIcon.setBackgroundResource(R.drawable.check_box_unselect);
			if (adapter.listener != null) {
				adapter.listener.onItemToggled(info);
			}
		}
		adapter.notifyDataSetChanged();
	}

}
