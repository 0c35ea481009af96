/*
 * UI-thread task that adds a fixed step to the activity's progress bar while holding the report
 * manager's lock, the same lock used by list layout and by item-list updates.
 */
package com.jallaren.antivirus.securityreport;

class IncrementRunnable implements Runnable {
        final SecurityReportActivity activity;
        final int increment;

        IncrementRunnable(SecurityReportActivity activity, int increment) {
            this.activity = activity;
            this.increment = increment;
        }

        public void run() {
            synchronized (activity.reportManager.lock) {
                activity.progressBar.incrementProgressBy(increment);
            }
        }
    }
