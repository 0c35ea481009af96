/*
 * Posted on serviceHandler by command 13 to run 30 seconds later; it releases the wake lock, which
 * does nothing if the lock is already released.
 */
package com.jallaren.antivirus.services;

import com.jallaren.antivirus.util.LogUtil;

class ReleaseWakeLockTask implements Runnable {
    final MainService service;

    ReleaseWakeLockTask(MainService mainservice) {
        this.service = mainservice;
    }

    public void run() {
        LogUtil.logDebug("AVService", "release wakelock");
        service.releaseWakeLock();
    }
}
