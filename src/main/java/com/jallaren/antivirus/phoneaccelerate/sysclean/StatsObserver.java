package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Message;

import com.jallaren.system.DeviceInfo;

/**
 * Receives one reply per queried package on a binder thread.
 */
class StatsObserver extends IPackageStatsObserver.Stub {
  final CacheManager manager;

  StatsObserver(CacheManager manager) {
    this.manager = manager;
  }

  @Override
  public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
    synchronized (manager.installedApps) {
      // Every reply is counted, with or without cache. Completion is detected when the count
      // equals the number of installed apps.
      ++manager.statsReceived;
      // Only positive cache sizes are listed. On SDK above 16, a size of exactly 12288 bytes is
      // also skipped.
      if (pStats != null && (pStats.cacheSize > 0 && !(DeviceInfo.getSdkVersion() > 16 && pStats.cacheSize == 12288L))) {
        ApplicationInfo appInfo = null;
        // get application information
        try {
          appInfo = manager.packageManager.getApplicationInfo(pStats.packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
          // Not listed, but still counted, so the completion check below runs.
          e.printStackTrace();
        }

        if (appInfo != null) {
          CacheItem itemInfo = new CacheItem();
          itemInfo.setLabel(appInfo.loadLabel(manager.packageManager).toString());
          itemInfo.setSize(SizeFormatter.formatSize(pStats.cacheSize));
          itemInfo.setPackageName(pStats.packageName);
          synchronized (CacheManager.lock) {
            // This app's own cache is neither listed nor added to the total.
            if (!pStats.packageName.equals(manager.context.getPackageName())) {
              CacheManager.totalSize += pStats.cacheSize;
              manager.cacheItems.add(itemInfo);
            }
          }
        }
      }
      if (manager.statsReceived == manager.installedApps.size()) {
        // this is the last one

        // send complete message
        Message msg = Message.obtain();
        msg.what = 3;
        // arg1 is the item count and obj is the total in bytes (a Long).
        msg.arg1 = manager.cacheItems.size();
        msg.obj = Long.valueOf(CacheManager.totalSize);
        manager.handler.sendMessage(msg);
        // This is posted after message 3 on the same handler, so the scan-completed step runs
        // first.
        if (manager.activity != null && manager.completeTask != null) {
          // if active and has complete task
          manager.handler.post(manager.completeTask);
        }
      }
    }
  }
}
