/*
 * Runs off the UI thread. After initAntivirus it starts the controller under the class lock, only
 * while the screen is not stopped. It then stores the installed package count in totalCloudFiles
 * and the number of files under external storage in totalFiles. Both totals are written after the
 * controller may already be scanning, so they can still be 0 when the first progress ticks run.
 */
package com.jallaren.antivirus.scan.ui;

import android.os.Environment;

import com.jallaren.antivirus.scan.FileScanner;

/**
 * Starts a scan of the scan screen: records the scan, starts the controller unless the scan was
 * stopped meanwhile, then counts the installed apps and the files on external storage for the
 * percentage.
 */
final class ScanFileCounter extends Thread {

  final ScanActivity activity;

  ScanFileCounter(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ScanActivity.initAntivirus(activity.appContext);
    // Same lock order as startScanController (class, then controllerLock); ScanFileStopper takes the class
    // lock too, so a stop either comes before this check or finds the started controller.
    synchronized (ScanActivity.class) {
      if (!activity.stopped) {
        ScanActivity.startScanController(activity.appContext, activity, activity.handler,
            activity.scanType, activity.pendingItems);
      }
    }
    // Installed apps are counted afresh here rather than taken from pendingItems.
    activity.totalCloudFiles = activity.appContext.getPackageManager()
        .getInstalledPackages(0).size();
    activity.totalFiles = FileScanner.countFiles(
        Environment.getExternalStorageDirectory().getAbsolutePath(), false);
  }
}
