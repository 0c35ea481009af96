/*
 * Background job for DialogActivity that builds the same summary as DialogCleanTask, but without
 * the wait. It shows the summary through ToastTask and leaves the activity open.
 */
package com.jallaren.antivirus.taskmanager;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.system.PackageUtil;

class MemoryReportTask implements Runnable
{
    final DialogActivity activity;

    MemoryReportTask(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
        long memoryAvailable = PackageUtil.getAvailableMemory(activity.context);
        int removeCount = AppHelper.countUnsafeApps(activity.context);
       
        // update memory info
        memoryAvailable = PackageUtil.getAvailableMemory(activity.context) / 1048576
            - memoryAvailable / 1048576;
        
        // Both readings are taken back to back, and each is cut to whole megabytes before
        // subtracting. Any result of zero or less is shown as 1.
        if (memoryAvailable <= 0) {
            memoryAvailable = 1;
        }
        
        final String message = activity.getString(R.string.mobileguard_cleanup_finished, removeCount, memoryAvailable);

		activity.runOnUiThread(new ToastTask(this, message));
    }
    
}
