/*
 * Runs on the scan screen's handler on every timer tick. It redraws the progress and ends the scan
 * at most once.
 */
package com.jallaren.antivirus.scan.ui;

/**
 * Refreshes the scan screen; once the progress has been filled in after the end of the scan, it
 * opens the result screen.
 */
final class ProgressTask implements Runnable {

  final ScanActivity activity;

  ProgressTask(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // After a stop nothing is redrawn, and the result screen is never opened from here.
    if (activity.stopped) {
      return;
    }
    activity.refreshUi();
    // scanAllDone is set before finishScan, so later ticks skip this branch and the results open
    // once. Cancelling the timer stops further ticks.
    if (activity.animDone && !activity.scanAllDone) {
      activity.scanAllDone = true;
      if (activity.mTimer != null) {
        activity.mTimer.cancel();
      }
      activity.finishScan();
    }
  }
}
