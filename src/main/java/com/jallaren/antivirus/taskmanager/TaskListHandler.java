/*
 * Handler that passes cleanup and loading events back into TaskList while holding it only through
 * a weak reference. Messages are dropped once the activity has been collected or is no longer
 * alive.
 */
package com.jallaren.antivirus.taskmanager;

import android.os.Handler;
import android.os.Message;

import com.jallaren.antivirus.R;

import java.lang.ref.WeakReference;

class TaskListHandler extends Handler
{
    WeakReference listRef = null;

    TaskListHandler(TaskList list) {
        listRef = new WeakReference(list);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        TaskList list = null;

        if (listRef != null) {
            list = (TaskList) listRef.get();
        }

        if ((list == null) || !list.alive) {
            return;
        }

        switch (message.what) {
            // Message 1 ends a cleanup. The summary shows the remaining task memory divided by
            // 1024 (for example, 4096000 gives 4000), and the clean button is enabled again.
            case 1:
                {
                    long memoryCount = list.computeTaskMemory() / 1024;
                    String text = String.format(list.getString(R.string.task_status_saved), memoryCount);
                    list.summaryText.setText(text);
                    list.actionText.setText(R.string.cleanup_text);

                    list.cleaning = false;
                    list.cleanButton.setEnabled(true);
                }
                break;
            // These two codes toggle the flag that startLoading checks.
            case 100000:
                list.loading = true;
                break;
            case 100001:
                list.loading = false;
                break;
        }
    }
}
