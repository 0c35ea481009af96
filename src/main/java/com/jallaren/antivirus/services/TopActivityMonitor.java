/*
 * A process-wide singleton that, on a Timer, finds the app that has just come to the foreground;
 * TopAppPollTask then tells the registered listeners, in priority order. Above API 20 it diffs the
 * set of foreground process packages between polls; below that it reads the top task. A screen
 * receiver registered in the constructor pauses polling while the screen is off and resumes it
 * when the screen comes on. The poll task reads the shared static state (instance, listeners,
 * lastTopPackage), and stop resets it.
 */
package com.jallaren.antivirus.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jallaren.antivirus.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * 本类用于监测当前最上层的Activity
 */
public class TopActivityMonitor {
    /**
     * The last package passed to listeners, written by TopAppPollTask; stop resets it.
     */
    static String lastTopPackage = "";
    private ScreenStateReceiver screenReceiver;
    Context context;
    private ActivityManager activityManager;
    private Timer pollTimer;

    /**
     * The foreground packages seen by the previous getActivePackage call.
     */
    private HashSet lastActivePackages = new HashSet();

    // 这里注意需要采用全局的单例模式，而且一般情况下时跟随着service的启动而初始化的。在service destroy 的时候一般会回收。
    static TopActivityMonitor instance;

    private TopActivityMonitor(Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(this);
        // The receiver is registered on the application context, so it is not tied to the caller's
        // lifetime; stop unregisters it.
        this.context.registerReceiver(screenReceiver, intentFilter);
    }

    public static TopActivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new TopActivityMonitor(context);

        }
        return instance;
    }

    // 返回新进入前台的包名，没有则返回空串
    final String getActivePackage() {
        // Takes the union of package lists from every process at foreground importance. It returns
        // the first package not seen last time, and replaces the old set with the current one
        // either way. Example: last {a} and now {a, b} gives "b"; last {a, b} and now {a} gives
        // "". When there are several new packages, HashSet order decides which one is returned.
        HashSet activePackages = new HashSet();
        for (RunningAppProcessInfo appProcessInfo : activityManager
                .getRunningAppProcesses()) {
            if (appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll (Arrays
                        .asList(appProcessInfo.pkgList));
            }

        }
        LogUtil.logError("AppTaskTimer", "activePackages=" + activePackages.toString());
        Iterator i = activePackages.iterator();
        String s = "";
        while (i.hasNext()) {
            s = (String) i.next();
            if (!lastActivePackages.contains(s)) {
                lastActivePackages.clear();
                lastActivePackages.addAll(activePackages);
                LogUtil.logError("AppTaskTimer", "packageName=" + s);
                return s;
            }
        }
        s = "";
        lastActivePackages.clear();
        lastActivePackages.addAll(activePackages);
        LogUtil.logError("AppTaskTimer", "packageName=" + s);
        return s;

    }

    public void start( ) {
        if (pollTimer == null) {
            if (Build.VERSION.SDK_INT>20){
                // Seeds lastActivePackages, so packages already in front are not reported as new
                // on the first poll.
                getActivePackage();
            }
            LogUtil.logError("AppTaskTimer", "start()");

            pollTimer = new Timer();
            // Polls every 3 seconds, starting at once; while a timer exists, start creates no new
            // one.
            pollTimer.schedule(new TopAppPollTask(this), 0, 3 * 1000);

        }
        LogUtil.logError("AppTaskTimer", "start()");


    }

    /**
     * Static and shared by every instance; kept sorted by priority, highest first.
     */
    static ArrayList listeners = new ArrayList();


    public void addListener(TopAppListener listener) {
        // Adding a listener also resumes polling if it was paused.
        start();
        if (!listeners.contains(listener)) {
            boolean added = false;
            // Inserts before the first listener with lower priority, so equal priorities keep
            // their order of addition. Example: with priorities 5 and 3, adding 4 gives 5, 4, 3,
            // and another 3 goes last.
            for (int i = 0; i < listeners.size(); i++) {
                if (((TopAppListener) listeners.get(i)).getPriority() < listener.getPriority()) {
                    listeners.add(i, listener);
                    added = true;
                    break;
                }
            }
            if (!added) {
                listeners.add(listener);
            }
        }
    }

    public String getTopPackage(Context context) {

        // Asks for only the top task; TopAppPollTask uses this at API 20 and below.
        List<RunningTaskInfo> listRunningTaskInfo = activityManager.getRunningTasks(1);

        if (listRunningTaskInfo.size() == 0) {
            return "";
        }
        RunningTaskInfo runningTaskInfo = listRunningTaskInfo.get(0);
        String packegeName = "";
        if (runningTaskInfo != null) {
            packegeName = runningTaskInfo.topActivity.getPackageName();
        }

        return packegeName;
    }

    /**
     * A cancelled Timer cannot be rescheduled, so it is cleared and start builds a new one.
     */
    public void pause(){
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
           }
        LogUtil.logError("AppTaskTimer", "pause()");

    }

    public void removeListener(TopAppListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike pause, this leaves pollTimer set. Clearing instance makes getInstance build a new
     * monitor.
     */
    public void stop() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (screenReceiver != null)
            context.unregisterReceiver(screenReceiver);
        instance = null;
        lastTopPackage = "";
    }


}
