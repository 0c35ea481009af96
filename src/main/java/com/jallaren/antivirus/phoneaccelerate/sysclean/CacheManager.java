/*
 * Measures each installed app's cache through PackageManager methods reached by reflection, and
 * asks the system to free storage. scan sends one getPackageSizeInfo query per app. StatsObserver
 * counts the replies and adds non-empty caches to cacheItems and totalSize; once the count equals
 * installedApps.size(), it sends message 3 and posts completeTask. Because totalSize and lock are
 * static, all instances share one running total. freeStorage's result returns through
 * RemoveDataObserver as message 4.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.jallaren.antivirus.util.ListUtils;
import com.jallaren.antivirus.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheManager {
  Context context;
  PackageManager packageManager;
  /**
   * Apps of the current scan. Its size is the reply count that completes the scan, and it is also
   * the lock that orders queries against reply counting.
   */
  List installedApps;
  private List pendingItems;
  /**
   * Replies counted so far in the current scan; it is increased only under the installedApps lock.
   */
  int statsReceived = 0;
  public static long totalSize;
  ArrayList cacheItems = new ArrayList();
  Handler handler;
  Runnable completeTask;
  /**
   * Guards totalSize and cacheItems, which binder callbacks write while the UI thread reads them.
   */
  public static Object lock = new Object();
  CacheActivity activity = null;

  private StatsObserver statsObserver = null;
  /**
   * Set by release; scan checks it before each query and stops sending once it is true.
   */
  private boolean cancelled = false;
  private boolean includeAll = false;

  public static String getTotalSizeText() {
    synchronized (lock) {
      return SizeFormatter.formatSize(CacheManager.totalSize);
    }
  }

  /**
   * Block size and count are held as longs before the multiply, so 4096 * 1000000 gives 4096000000
   * without int overflow.
   */
  private long getTotalStorageBytes() {
    String path = Environment.getDataDirectory().getPath();
    StatFs stat = new StatFs(path);
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();
    return blockSize * totalBlocks;
  }

  public void freeStorage(Context context) {
    try {
      statsReceived = 0;
      PackageManager packageManager = context.getApplicationContext().getPackageManager();
      Method m = packageManager.getClass().getMethod("freeStorageAndNotify",
          new Class[] { long.class, IPackageDataObserver.class });
      // Asks for one byte less than the whole partition to be free, a target the free space can't
      // reach while the partition holds any data.
      long target = getTotalStorageBytes() - 1;
      m.invoke(packageManager, new Object[] { target, new RemoveDataObserver(this) });
    }
    catch (SecurityException e) {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Without an activity, StatsObserver never posts completeTask, and only message 3 is sent when
   * the scan ends.
   */
  public CacheManager(Context context, Handler handler, Runnable completeTask) {
    this.context = context;
    this.pendingItems = new ArrayList();
    this.handler = handler;
    this.completeTask = completeTask;
    this.packageManager = this.context.getPackageManager();
  }

  public CacheManager(CacheActivity activity, Context context, Handler handler, Runnable completeTask) {
    this.context = context;
    this.pendingItems = new ArrayList();
    this.handler = handler;
    this.completeTask = completeTask;
    this.packageManager = this.context.getPackageManager();
    this.activity = activity;
  }

  public void queryCacheSize(String packageName) {
    if (context == null) {
      return;
    }
    PackageManager packageManager = context.getPackageManager();

    try {
      Method m = packageManager.getClass().getMethod("getPackageSizeInfo",
          new Class[] { String.class, IPackageStatsObserver.class });

      // One observer is created and shared by every query of this manager.
      if (statsObserver == null) {
        statsObserver = new StatsObserver(this);
      }
      m.invoke(packageManager, new Object[] { packageName, statsObserver });
    }
    catch (Exception e) {
      e.printStackTrace();
      // No reply comes for a query that could not be made, so it is counted as a reply without
      // stats; the scan can still complete.
      new StatsObserver(this).onGetStatsCompleted(null, false);
    }
  }

  public void scan(boolean includeAll) {
    // GET_UNINSTALLED_PACKAGES also lists apps removed with their data kept, and each listed app
    // gets a query.
    installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    // Reset before any query goes out, since replies start adding to these as soon as the first
    // query is sent.
    totalSize = 0;
    statsReceived = 0;
    this.includeAll = includeAll;
    for (Iterator i = installedApps.iterator(); i.hasNext();) {
      if (cancelled) {
        return;
      }
      ApplicationInfo info = (ApplicationInfo) i.next();
      // Holding the list's lock keeps a reply from being counted while a query is being issued.
      synchronized (installedApps) {
        LogUtil.logDebug("CacheManager", "cache checke : " + info.packageName);
        queryCacheSize(info.packageName);
      }
    }
  }

  /**
   * Returns a shallow copy taken under the lock, so the UI gets a fixed snapshot while replies
   * keep adding to cacheItems.
   */
  public ArrayList getCacheItems() {
    synchronized (lock) {
      return (ArrayList) cacheItems.clone();
    }
  }

  public void release() {
    cancelled = true;
    ListUtils.clearOrCreate(pendingItems);
    ListUtils.clearOrCreate(cacheItems);
    statsObserver = null;
    activity = null;
  }
}
