/*
 * Runs the shared process-ending task for the task list and, for each process it reports, removes
 * that row from the list's adapter and recolors the action text.
 */
package com.jallaren.antivirus.taskmanager;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.ProcessKillTask;
import com.jallaren.antivirus.util.AppProcessInfo;

import java.util.ArrayList;

/**
 * Started by TaskList.startCleanup. Each ended process is dropped from the adapter as soon as it
 * is reported.
 */
class TaskListCleanupTask extends ProcessKillTask
{
    final TaskList owner;

    TaskListCleanupTask(TaskList list, Context context, ArrayList items, ProgressBar progressBar, Handler handler) {
        super(context, items, progressBar, handler);
        owner = list;
    }

    /**
     * ProcessKillTask.onProgressUpdate calls this once per ended process, so rows vanish one at a
     * time while the bar advances.
     */
    @Override
    protected void onItemKilled(AppProcessInfo info)
    {
        // Touches views directly, so this must run on the UI thread.
        owner.adapter.removeItem(info, true);
        // Same rule as refreshUi: a single remaining row is grayed out.
        if (owner.adapter.getItems() != null && owner.adapter.getItems().size() == 1) {
            // Reached only with exactly one row left; zero rows or a null list take the white
            // branch.
            owner.actionText.setTextColor(owner.getResources().getColor(R.color.suite_text_gray));
        } else {
            owner.actionText.setTextColor(owner.getResources().getColor(R.color.suite_night_text_white));
        }
    }
}
