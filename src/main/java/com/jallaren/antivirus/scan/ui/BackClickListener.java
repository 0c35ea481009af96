/*
 * Forwards a tap on the title bar's back button to ScanActivity.stopScan. The class holds the
 * screen and nothing else.
 */
package com.jallaren.antivirus.scan.ui;

import android.view.View;

/**
 * The title bar's back button; like the back key it stops the scan.
 */
final class BackClickListener implements View.OnClickListener {

  final ScanActivity activity;

  BackClickListener(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.stopScan();
  }
}
