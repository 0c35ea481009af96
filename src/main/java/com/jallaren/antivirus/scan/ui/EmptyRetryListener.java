/*
 * Handles the retry button of the empty result screen: it starts ScanActivity and finishes the
 * current screen.
 */
package com.jallaren.antivirus.scan.ui;

import android.content.Intent;
import android.view.View;

/**
 * "Scan again" on the empty result screen: a new scan replaces the screen.
 */
final class EmptyRetryListener implements View.OnClickListener {

  final ScanResultEmptyActivity activity;

  EmptyRetryListener(ScanResultEmptyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.startActivity(new Intent(activity, ScanActivity.class));
    // Finishing after the start keeps the empty screen out of the back stack, so back from the new
    // scan does not return to it.
    activity.finish();
  }
}
