/*
 * Load step that TaskList runs through a ProgressTask. doInBackground replaces the owner's process
 * list, marks selections and caches memory totals. onPostExecute redraws through refreshUi. Both
 * the finish and the cancel paths clear the owner's loadTask, so the next onResume can start a new
 * load.
 */
package com.jallaren.antivirus.taskmanager;

import com.jallaren.antivirus.services.ProcessHelper;
import com.jallaren.antivirus.util.ByteUtil;
import com.jallaren.antivirus.util.FilterItem;
import com.jallaren.antivirus.util.async.AsyncCallback;
import com.jallaren.system.PackageUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class TaskListRefreshTask extends AsyncCallback
{
    final TaskList owner;
    boolean cancelled = false;

    TaskListRefreshTask(TaskList list) {
        owner = list;
    }

    /**
     * Copies the query result into a copy-on-write list and turns null into an empty list, so
     * computeSelection and later loops never see null.
     */
    private CopyOnWriteArrayList ensureList(List list) {
        return list == null ? new CopyOnWriteArrayList() : new CopyOnWriteArrayList(list);
    }

    @Override
    public Object doInBackground(int id, Object... params)
    {
        // destroyed is checked before each step, so a screen closed during the query skips the
        // memory work and the redraw.
        if (!owner.destroyed) {
            FilterItem condition = owner.scanCondition;
            owner.taskList = ensureList(ProcessHelper.getProcesses(owner.appContext, condition));
            owner.computeSelection();
        }

        // A cancel after the query leaves the new list and selection in place but skips the memory
        // totals.
        if (!cancelled && !owner.destroyed) {
            owner.availableMemory = PackageUtil.getAvailableMemory(owner.appContext);
            owner.availableMb = (int) ByteUtil.toMegabytes(owner.availableMemory);
            owner.taskMemory = owner.computeTaskMemory();
            owner.memoryKb = (int) (owner.taskMemory / 1024);
        }
        return null;
    }

    @Override
    public void onPreExecute(int id)
    {
    }

    @Override
    public void onPostExecute(int id, Object param)
    {
        if (!owner.destroyed) {
            owner.refreshUi();
        }
        owner.loadTask = null;
    }

    @Override
    public void onCancelled(int id)
    {
        cancelled = true;
        owner.loadTask = null;
    }
}
