/*
 * Each Timer tick posts the screen's shared progressTask to its handler, because the Timer thread
 * must not touch views.
 */
package com.jallaren.antivirus.scan.ui;

import java.util.TimerTask;

/**
 * Timer tick of the scan screen; the refresh itself runs on the UI thread.
 */
final class RefreshTask extends TimerTask {

  final ScanActivity activity;

  RefreshTask(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.handler.post(activity.progressTask);
  }
}
