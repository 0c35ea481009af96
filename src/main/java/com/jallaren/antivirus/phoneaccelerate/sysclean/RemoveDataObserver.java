/*
 * Receives the system callback after freeStorage and turns it into message 4 for CacheHandler,
 * which shows the summary whether or not freeing succeeded.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.content.pm.IPackageDataObserver;

import com.jallaren.antivirus.util.LogUtil;

class RemoveDataObserver extends IPackageDataObserver.Stub {
  final CacheManager manager;

  RemoveDataObserver(CacheManager manager) {
    this.manager = manager;
  }

  @Override
  public void onRemoveCompleted(String packageName, boolean succeeded) {
    LogUtil.logDebug("CacheManager", "onRemoveCompleted");
    // clearing completed
    manager.handler.sendEmptyMessage(4);
  }
}
