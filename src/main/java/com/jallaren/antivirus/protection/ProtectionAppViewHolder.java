/*
 * Bundles one row's icon, title and action view with the ProtectionAppAdapter that made the row;
 * the view fields stay null until assigned.
 */
package com.jallaren.antivirus.protection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views are looked up once per inflated row and kept in the view's tag.
 */
class ProtectionAppViewHolder
{
	final ProtectionAppAdapter adapter;

	ImageView icon;
	TextView title;
	View actionView;

	ProtectionAppViewHolder(ProtectionAppAdapter _adapter)
	{
		this.adapter = _adapter;
	}
}
