/*
 * Background job for DialogActivity that measures the memory freed over a 1.5-second wait and
 * builds a summary message. It hands the message to ToastFinishTask, which closes the dialog.
 */
package com.jallaren.antivirus.taskmanager;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.system.PackageUtil;

class DialogCleanTask implements Runnable
{
    final DialogActivity activity;

    DialogCleanTask(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        long memoryAvailable = PackageUtil.getAvailableMemory(activity.context);
        int removeCount = AppHelper.countUnsafeApps(activity.context);
        try {
            // An interrupt ends the wait early, and the run continues.
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // update memory info
        memoryAvailable = PackageUtil.getAvailableMemory(activity.context) / 1048576
            - memoryAvailable / 1048576;
        
        // Each reading is cut to whole megabytes before subtracting. For example, 300 MB before
        // and 352 MB after gives 52. A zero or negative difference is reported as 1.
        if (memoryAvailable <= 0) {
            memoryAvailable = 1;
        }
        
        final String message = activity.getString(R.string.mobileguard_cleanup_finished, removeCount, memoryAvailable);
        
        activity.runOnUiThread(new ToastFinishTask(this, message));
        DialogActivity.lastFinishedTime = System.currentTimeMillis();
    }
    
}
