/*
 * UI-thread task that sets the progress bar to an absolute value under the report manager's lock.
 * advanceProgress uses it for resetting to 0.
 */
package com.jallaren.antivirus.securityreport;

class ProgressRunnable implements Runnable {
        final SecurityReportActivity activity;
        final int progress;

        ProgressRunnable(SecurityReportActivity activity, int progress) {
            this.activity = activity;
            this.progress = progress;
        }

        public void run() {
            synchronized (activity.reportManager.lock) {
                activity.progressBar.setProgress(progress);
            }
        }
    }
