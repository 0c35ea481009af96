/*
 * Watches a directory tree and schedules a virus scan for files that are written. startWatching
 * hands the root to a background DirectoryWalkTask, which fills watchers with per-directory
 * observers that forward their events here with full paths. onEvent debounces these events on a
 * Handler: CLOSE_WRITE posts a scan delayed by ten seconds under a per-path token, and MODIFY or
 * CREATE cancel it.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class DirectoryWatcher extends FileObserver {
    List watchers;

    private String rootPath;

    int eventMask;

    Context context;
    /**
     * Maps each path to the token object its delayed scan was posted with, so that later events
     * can cancel that scan.
     */
    private Map pendingEvents = new HashMap();
    /**
     * Delayed scans run on the looper of the thread that constructs this watcher.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public DirectoryWatcher(String rootPath, int eventMask, Context context) {
        super(rootPath, eventMask);
        this.rootPath = rootPath;
        this.eventMask = eventMask;
        this.context = context;
    }

    public DirectoryWatcher(String rootPath, Context context) {
        this(rootPath, ALL_EVENTS, context);
        this.context = context;
    }

    public void scanAndNotify(String path) {
        if (path != null) {
            new Thread(new VirusScanTask(this, path)).start();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        Object pendingEvent = pendingEvents.get(path);
        Object newEvent = new Object();
        switch (event) {
            case FileObserver.MODIFY:
            case FileObserver.CREATE:
                // A new write cancels the pending scan, and the next CLOSE_WRITE reschedules it.
                if (pendingEvents.containsKey(path) && pendingEvent != null) {
                    handler.removeCallbacksAndMessages(pendingEvent);
                }
                break;
            case FileObserver.CLOSE_WRITE: // 文件创建 及 更改并且保存了的时候
                if (pendingEvents.containsKey(path)) {
                    if (pendingEvent != null) {
                        handler.removeCallbacksAndMessages(pendingEvent);
                    }
                    // Reposting under the stored token pushes the scan to ten seconds after this
                    // close, so closes at 0 s and 4 s give a single scan near 14 s.
                    handler.postAtTime(new RescanDelayTask(this, path), pendingEvent, SystemClock.uptimeMillis() + 10 * 1000);
                    break;
                }
                if (newEvent != null) {
                    handler.removeCallbacksAndMessages(newEvent);
                }
                handler.postAtTime(new ScanDelayTask(this, path), newEvent, SystemClock.uptimeMillis() + 10 * 1000);
                pendingEvents.put(path, newEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void startWatching() {
        // A null watchers list means the watcher is idle, so repeated calls start only one walk.
        if (watchers == null) {
            watchers = new ArrayList();
            Stack stack = new Stack();
            stack.push(rootPath);
            new Thread(new DirectoryWalkTask(this, stack)).start();
        }
    }

    @Override
    public void stopWatching() {
        if (watchers != null) {
            for (SubDirectoryObserver observer : (List<SubDirectoryObserver>) watchers) {
                observer.stopWatching();
            }

            watchers.clear();
            watchers = null;
        }
    }
}
