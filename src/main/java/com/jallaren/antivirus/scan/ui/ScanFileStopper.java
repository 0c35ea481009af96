/*
 * Takes the class lock and then controllerLock, the same order as ScanFileCounter, so the two
 * threads cannot deadlock. Under both locks it tells any existing controller to stop scanning.
 */
package com.jallaren.antivirus.scan.ui;

/**
 * Stops the scan off the UI thread, also a controller that ScanFileCounter started just as the
 * scan was stopped.
 */
final class ScanFileStopper extends Thread {

  final ScanActivity activity;

  ScanFileStopper(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    synchronized (ScanActivity.class) {
      synchronized (ScanActivity.controllerLock) {
        if (ScanActivity.scanController != null) {
          ScanActivity.scanController.setScanning(false);
        }
      }
    }
  }
}
