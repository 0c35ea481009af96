/*
 * Starts clearing caches when the button is pressed; the result comes back as message 4 to
 * CacheHandler.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
  final CacheActivity activity;

  ClearClickListener(CacheActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.cacheManager.freeStorage(activity.context);
  }
}
