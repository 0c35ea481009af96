package com.jallaren.antivirus;

import android.graphics.drawable.Drawable;

/**
 * One installed share destination. packageName and activityName form the component that shareTo
 * starts.
 */
class ShareTarget {
	final ShowShareListActivity activity;

	ShareTarget(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	Drawable icon;
	String label;
	String packageName;
	String activityName;
}
