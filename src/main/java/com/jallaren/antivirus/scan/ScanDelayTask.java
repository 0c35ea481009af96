/*
 * Runnable that DirectoryWatcher posts on a path's first CLOSE_WRITE; running it starts a
 * background scan of that path.
 */
package com.jallaren.antivirus.scan;

class ScanDelayTask implements Runnable {

    final DirectoryWatcher monitor;

    final String path;

    ScanDelayTask(DirectoryWatcher monitor, String path) {
        this.monitor = monitor;
        this.path = path;
    }

    @Override
    public void run() {
        monitor.scanAndNotify(path);
    }
}
