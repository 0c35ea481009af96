/*
 * UI-thread step posted by DialogCleanTask. After a 1.5-second pause, it shows the message, closes
 * the dialog activity and records the finish time again.
 */
package com.jallaren.antivirus.taskmanager;

import android.widget.Toast;

class ToastFinishTask implements Runnable
{
    final DialogCleanTask cleanTask;
    final String message;

    ToastFinishTask(DialogCleanTask cleanTask, String message) {
        this.cleanTask = cleanTask;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // This sleep runs on the UI thread, because the task is posted through runOnUiThread.
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Toast.makeText(cleanTask.activity.context, message, Toast.LENGTH_SHORT).show();
        cleanTask.activity.finish();
        
        DialogActivity.lastFinishedTime = System.currentTimeMillis();
    }
}
