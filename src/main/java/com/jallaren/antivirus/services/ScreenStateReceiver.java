/*
 * Resumes polling of the foreground app when the screen turns on and pauses it when the screen
 * turns off; any other action is ignored.
 */
package com.jallaren.antivirus.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jallaren.antivirus.util.LogUtil;

/**
 * 屏幕点亮/熄灭时，开启/停止定时器
 */
class ScreenStateReceiver extends BroadcastReceiver {
    
	final TopActivityMonitor monitor;

    ScreenStateReceiver(TopActivityMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            // Goes through the static instance, not the monitor field, so once stop has cleared
            // instance, screen broadcasts change nothing.
            if (TopActivityMonitor.instance != null) {
                LogUtil.logDebug("AppTaskTimer", "screen on start timer");
                TopActivityMonitor.instance.start();
            }

        } else {
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                if (TopActivityMonitor.instance != null) {
                    LogUtil.logDebug("AppTaskTimer", "screen off stop timer");
                    TopActivityMonitor.instance.pause();
                }
            }
        }
    }
}
