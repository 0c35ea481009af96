/*
 * Runs when the action button is tapped. It finds the result list's adapter, lets the adapter
 * remove every threat, and then refreshes the footer.
 */
package com.jallaren.antivirus.scan.ui;

import android.view.View;
import android.widget.ListView;

import com.jallaren.antivirus.R;

/**
 * The result screen's "remove all threats" action: deletes the files and opens the uninstall
 * screens. Back stays blocked until the screen is refreshed on return from them.
 */
final class ActionClickListener implements View.OnClickListener {

  final ScanResultActivity activity;

  ActionClickListener(ScanResultActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ListView list = (ListView) activity.findViewById(R.id.exValueList);
    ResultListAdapter adapter = (ResultListAdapter) list.getAdapter();
    // With no adapter set there are no rows to act on, so the tap is ignored and the footer is
    // left unchanged.
    if (adapter == null) {
      return;
    }
    // Only an opened uninstall screen blocks back. Deleting files alone leaves the back key free.
    if (adapter.removeAll()) {
      activity.backPressBlocked = true;
    }
    activity.updateFooter();
  }
}
