package com.jallaren.antivirus.services;

import android.os.Build;
import android.text.TextUtils;

import com.jallaren.antivirus.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

class TopAppPollTask extends TimerTask {
    final TopActivityMonitor monitor;

    TopAppPollTask(TopActivityMonitor topactivitymonitor) {
        super();
        this.monitor = topactivitymonitor;
    }

    /**
     * Runs on the Timer thread, as do the listener callbacks. Listeners hear only a non-empty
     * package that differs from the last one. An empty result keeps the previous value. They are
     * called from a copy of the list, which the main thread or a callback may change meanwhile.
     */
    public void run() {
        LogUtil.logError("AppTaskTimer", "run()");
        String packageName;
        if (Build.VERSION.SDK_INT>20){
            packageName= monitor.getActivePackage();

        }else {
            packageName = monitor.getTopPackage(monitor.context);

        }
        if (!TextUtils.isEmpty(packageName)) {
            if(!TextUtils.equals(monitor.lastTopPackage, packageName)){
                LogUtil.logDebug("AppTaskTimer", "the top Activity packageName is " + packageName);
                Iterator iterator=new ArrayList(monitor.listeners).iterator();
                while (iterator.hasNext()) {
                    TopAppListener listener = (TopAppListener) iterator.next();
                    listener.onTopAppChanged(packageName);
                }
            }
            monitor.lastTopPackage = packageName;
        }
    }
}
