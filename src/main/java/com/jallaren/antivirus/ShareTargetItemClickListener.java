/*
 * A tapped row shares to the entry at the same position in shareTargets, so that list must be in
 * the order the dialog shows; the screen then closes.
 */
package com.jallaren.antivirus;

import android.view.View;
import android.widget.AdapterView;

class ShareTargetItemClickListener implements AdapterView.OnItemClickListener {
	final ShowShareListActivity activity;

	ShareTargetItemClickListener(final ShowShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.shareTo((ShareTarget) activity.shareTargets.get(position));
		activity.finish();
	}
}
