/*
 * Caches one list row's views and bound item; AppListAdapter stores it as the row's tag, so
 * recycled rows skip findViewById lookups.
 */
package com.jallaren.antivirus.protection;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.antivirus.bean.AppItem;

class ViewHolder {
	ImageView icon;
	TextView label;
	ImageView checkIcon;
	LinearLayout container;
	AppItem item;
	final AppListAdapter adapter;

	ViewHolder(AppListAdapter listAdapter) {
		adapter = listAdapter;
    }
}
