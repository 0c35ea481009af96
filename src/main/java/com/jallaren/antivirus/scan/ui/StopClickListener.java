/*
 * Handles the stop button: a tap calls ScanActivity.stopScan, the same call the title bar's back
 * button makes.
 */
package com.jallaren.antivirus.scan.ui;

import android.view.View;

final class StopClickListener implements View.OnClickListener {

  final ScanActivity activity;

  StopClickListener(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.stopScan();
  }
}
