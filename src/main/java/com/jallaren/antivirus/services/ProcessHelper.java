/*
 * getProcesses walks the running app processes from ActivityManager and drops the pids recorded
 * through onProcessKilled. It resolves each remaining process to its first package and builds an
 * AppProcessInfo whose filter carries the app's type and requested permissions. The caller's
 * FilterItem decides which entries are kept. The killed-pid set is static and shared by all
 * callers; entries are only ever added, and every access is synchronized on the set.
 */
package com.jallaren.antivirus.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.antivirus.util.FilterItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the running app processes, one entry per app, for the task manager and the cleanup.
 */
public class ProcessHelper {
    /**
     * Pids of the processes killed so far. The system may still list a killed process for a while,
     * so these are left out of the list.
     */
    private static final HashSet killedPids = new HashSet();

    /**
     * Each process is typed by its app (1 user app, 2 updated system app, 4 system app) and
     * carries the permissions that its app requests; it is listed when its filter accepts the
     * condition (typeFlags matching the type, packageName naming a permission the app requests).
     * Processes of no installed package are left out.
     */
    public static ArrayList getProcesses(Context context, FilterItem condition) {
        ArrayList result = new ArrayList();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case an empty list is returned.
        if (processes == null) {
            return result;
        }
        for (int i = 0; i < processes.size(); i++) {
            RunningAppProcessInfo process = (RunningAppProcessInfo) processes.get(i);
            synchronized (killedPids) {
                // The match is by pid alone, so a new process that reuses a recorded pid is left
                // out too.
                if (killedPids.contains(Integer.valueOf(process.pid))) {
                    continue;
                }
            }
            AppProcessInfo info = new AppProcessInfo();
            // The first package of a shared process names it. A process without a package list
            // falls back to its process name, which the lookup below may not find.
            info.packageName = (process.pkgList != null && process.pkgList.length > 0)
                    ? process.pkgList[0] : process.processName;
            info.processName = process.processName;
            info.pid = process.pid;
            info.uid = process.uid;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                int flags = packageInfo.applicationInfo.flags;
                // Updated system apps also carry FLAG_SYSTEM, so this test must come first;
                // otherwise they would all be typed 4.
                if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    info.appLevel = 2;
                } else if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    info.appLevel = 4;
                } else {
                    info.appLevel = 1;
                }
                info.filter.setTypeMask(info.appLevel);
                // requestedPermissions is null when the app requests none, and the whitelist then
                // stays empty.
                if (packageInfo.requestedPermissions != null) {
                    for (int j = 0; j < packageInfo.requestedPermissions.length; j++) {
                        info.filter.addToWhitelist(packageInfo.requestedPermissions[j]);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A name that matches no installed package drops the process from the list.
                continue;
            }
            // AppProcessInfo equals by uid, so an app with several processes is listed once.
            if (info.filter.accepts(condition) && !result.contains(info)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Records only the pid. getProcesses leaves that process out from its next call onwards.
     */
    public static void onProcessKilled(Context context, AppProcessInfo processInfo) {
        synchronized (killedPids) {
            killedPids.add(Integer.valueOf(processInfo.pid));
        }
    }
}
