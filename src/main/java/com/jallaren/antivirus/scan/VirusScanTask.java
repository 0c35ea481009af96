/*
 * Runs on its own thread to scan one file. When the scan reports a virus name, it opens the
 * MonitorVirusTip screen with the file's name, path and virus name. The scan is skipped whenever
 * ScanController reports scans already running.
 */
package com.jallaren.antivirus.scan;

import android.content.Intent;

import com.jallaren.antivirus.scan.ui.MonitorVirusTip;
import com.jallaren.antivirus.ui.MainActivity;

class VirusScanTask implements Runnable {

    final DirectoryWatcher monitor;

    final String path;

    VirusScanTask(DirectoryWatcher monitor, String path) {
        this.monitor = monitor;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            // The last path segment is taken as the file name, so "/sdcard/a/b.apk" gives "b.apk".
            // Because split drops trailing empty strings, "/sdcard/a/" gives "a".
            String[] pathList = path.split("/");
            if (pathList != null) {
                String fileName = pathList[pathList.length - 1];
                if (fileName != null) {
                    // 扫描
                    try {
                        // Waits two seconds before scanning, on top of the watcher's ten-second
                        // delay.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (ScanController.getRunningCount() <= 0) {
                        ScanController sc = new ScanController(monitor.context);
                        String virusName = sc.checkFile(path);
                        if (virusName != null) {
                            Intent virusIntent = new Intent(monitor.context, MainActivity.class);
                            virusIntent = new Intent(monitor.context, MonitorVirusTip.class);
                            // Starting an activity from a non-activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            virusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            virusIntent.putExtra("fileName", fileName);
                            virusIntent.putExtra("fullPath", path);
                            virusIntent.putExtra("virusName", virusName);
                            virusIntent.putExtra("type", VirusItem.VIRUS_FILE);
                            monitor.context.startActivity(virusIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
