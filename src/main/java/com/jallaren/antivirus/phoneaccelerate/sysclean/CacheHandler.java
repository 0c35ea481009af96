/*
 * Applies scan and clear results to CacheActivity on the thread that owns the handler. Message 3
 * is sent by StatsObserver after the last reply and stores the item count and total. Message 4 is
 * sent by RemoveDataObserver and replaces the list with a summary.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jallaren.antivirus.R;

import java.lang.ref.WeakReference;

class CacheHandler extends Handler {
  /**
   * Held weakly so that queued messages don't keep a finished activity from being collected.
   */
  WeakReference activityRef;

  CacheHandler(CacheActivity activity) {
    activityRef = new WeakReference(activity);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    CacheActivity activity = (CacheActivity) activityRef.get();
    // Messages that arrive after the activity is gone or inactive are dropped.
    if (activity == null || activity.isActive == false) {
      return;
    }

    switch (msg.what) {
    case 3: // scan completed
      activity.itemCount = msg.arg1;
      activity.totalSizeText = CacheManager.getTotalSizeText();
      // With no items, the list and clear button give way to the empty-view text; otherwise the
      // list view is left to CacheRefreshTask.
      if (activity.itemCount == 0) {
        activity.listView.setVisibility(View.GONE);
        activity.clearButton.setVisibility(View.GONE);
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.emptyView.setText(R.string.shoudong_sy_rb);
      }
      CacheActivity.sizeToKilobytes(activity.totalSizeText);
      break;
    case 4: // clearing completed
      // totalSizeText is the scan total stored by message 3, so the summary shows what the scan
      // found, not a measured amount freed.
      String summary = String.format(
          activity.getString(R.string.hint_mem_accelerate_end),
          activity.totalSizeText);
      activity.listView.setVisibility(View.GONE);
      activity.clearButton.setVisibility(View.GONE);
      activity.emptyView.setVisibility(View.VISIBLE);
      activity.footerLayout.setVisibility(View.GONE);
      activity.emptyView.setText(summary);
      CacheActivity.sizeToKilobytes(activity.totalSizeText);
      break;
    }
  }
}
