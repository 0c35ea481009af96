/*
 * UI-thread step posted by MemoryReportTask that shows the message as a short toast with the
 * application context. The activity stays open.
 */
package com.jallaren.antivirus.taskmanager;

import android.widget.Toast;

class ToastTask implements Runnable
{
    final MemoryReportTask reportTask;
    final String message;

    ToastTask(MemoryReportTask reportTask, String message) {
        this.reportTask = reportTask;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(reportTask.activity.context, message, Toast.LENGTH_SHORT).show();
    }
}
