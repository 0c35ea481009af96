/*
 * Runs once off the UI thread. It collects the installed package names in the order the package
 * manager lists them and publishes them to the scan screen.
 */
package com.jallaren.antivirus.scan.ui;

import android.content.pm.PackageInfo;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Started when the scan begins: the installed apps also go to the cloud check, so their count is
 * the weight of that phase in the percentage (pendingNum).
 */
final class ScanInfoThread extends Thread {

  final ScanActivity activity;

  ScanInfoThread(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    List packages = activity.appContext.getPackageManager().getInstalledPackages(0);
    // The LinkedHashSet keeps that order and drops a repeated name, so pendingNum counts distinct
    // packages.
    LinkedHashSet items = new LinkedHashSet();
    for (int i = 0; i < packages.size(); i++) {
      items.add(((PackageInfo) packages.get(i)).packageName);
    }
    activity.pendingItems = items;
    activity.pendingNum = items.size();
    // Written after pendingItems and pendingNum.
    activity.pendingFlag = true;
  }
}
