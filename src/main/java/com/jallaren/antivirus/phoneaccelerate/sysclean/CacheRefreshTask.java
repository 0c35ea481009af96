/*
 * Redraws the cache list on the main thread after a scan, posted through the handler by
 * StatsObserver. It copies the items and total text from CacheManager, updates the summary line
 * and adapter, attaches the adapter if onCreate left the list without one, and dismisses the
 * loading dialog.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.view.View;

import com.jallaren.antivirus.R;

class CacheRefreshTask implements Runnable {
  final CacheActivity activity;

  CacheRefreshTask(CacheActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (activity.isActive == false) {
      return;
    }

    // Both values are read under one lock, so the count and total in the summary come from the
    // same moment.
    synchronized (CacheManager.lock) {
      activity.items = activity.cacheManager.getCacheItems();
      activity.totalSizeText = CacheManager.getTotalSizeText();
    }

    if (activity.items == null) {
      return;
    }

    // Runs only while firstLoad is true and items were found, switching from the empty view to the
    // list.
    if (activity.firstLoad && activity.items.size() > 0) {
      activity.firstLoad = false;
      activity.listView.setVisibility(View.VISIBLE);
      activity.clearButton.setVisibility(View.VISIBLE);
      activity.emptyView.setVisibility(View.GONE);
    }

    activity.summaryText.setText(String.format(
        activity.getString(R.string.hint_mem_accelerate_drop),
        activity.items.size(), activity.totalSizeText));
    activity.adapter.setItems(activity.items);
    if (activity.adapter != activity.listView.getAdapter()) {
      activity.listView.setAdapter(activity.adapter);
    }

    // progressDialog already exists here, since this task only arrives through the main thread's
    // queue after onCreate has shown the dialog.
    activity.progressDialog.dismiss();
    activity.adapter.notifyDataSetChanged();

  }
}
