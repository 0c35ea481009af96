/*
 * Opens ProtectionAddActivity from ProtectionMainActivity and passes it the tag this listener was
 * built with, as the "contenttag" extra.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.view.View;

class AddItemClickListener implements View.OnClickListener
{
	final ProtectionMainActivity activity;
	
	final int contentTag;
	
	AddItemClickListener(ProtectionMainActivity _activity, int _tag)
	{
		this.activity = _activity;
		this.contentTag = _tag;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(activity.getApplicationContext(), ProtectionAddActivity.class);
		intent.putExtra("contenttag", contentTag);
		// Request code 100 is the same one that MenuItemClickListener uses.
		activity.startActivityForResult(intent, 100);
	}
}
