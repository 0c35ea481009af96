/*
 * Handles the retry button on the result screen: it starts ScanActivity, then finishes this screen
 * so that back from the new scan skips it.
 */
package com.jallaren.antivirus.scan.ui;

import android.content.Intent;
import android.view.View;

/**
 * "Scan again" on the result screen: a new scan replaces the screen.
 */
final class RetryClickListener implements View.OnClickListener {

  final ScanResultActivity activity;

  RetryClickListener(ScanResultActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.startActivity(new Intent(activity, ScanActivity.class));
    activity.finish();
  }
}
