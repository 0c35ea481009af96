/*
 * Holds the icon and label views of one share row so recycled rows can skip findViewById.
 */
package com.jallaren.antivirus;

import android.widget.ImageView;
import android.widget.TextView;

class ShareItemHolder {
	final ShowShareListActivity activity;

	ShareItemHolder(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	ImageView icon;
	TextView label;
}
