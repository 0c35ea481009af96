/*
 * Built with the percentage known at posting time. When run, it writes that value to the screen
 * unless a percentage is already shown.
 */
package com.jallaren.antivirus.scan.ui;

/**
 * Shows the first percentage two seconds after the start (at least 1), so that later increases
 * are shown by updatePercent.
 */
final class DelayedPercentUpdate implements Runnable {

  final ScanActivity activity;
  final int percent;

  DelayedPercentUpdate(ScanActivity activity, int percent) {
    this.activity = activity;
    this.percent = percent;
  }

  @Override
  public void run() {
    // A stopped scan or a nonzero lastPercent wins, so this late run never overwrites a newer
    // value.
    if (activity.stopped || activity.lastPercent != 0) {
      return;
    }
    // For example, percent 0 shows 1 and percent 7 shows 7. Storing the value also marks the first
    // percentage as shown.
    int shown = percent > 0 ? percent : 1;
    activity.lastPercent = shown;
    activity.percentText.setText("" + shown);
  }
}
