/*
 * Runnable that DirectoryWatcher reposts for an already tracked path; running it starts a
 * background scan of that path.
 */
package com.jallaren.antivirus.scan;

class RescanDelayTask implements Runnable {

    final DirectoryWatcher monitor;

    final String path;

    RescanDelayTask(DirectoryWatcher monitor, String path) {
        this.monitor = monitor;
        this.path = path;
    }

    @Override
    public void run() {
        monitor.scanAndNotify(path);
    }
}
