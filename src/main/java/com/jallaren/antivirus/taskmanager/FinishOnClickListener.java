/*
 * Click handler that closes its TaskList; TaskList attaches it to the cleanup_button view.
 */
package com.jallaren.antivirus.taskmanager;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener
{
    final TaskList list;

    FinishOnClickListener(TaskList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        list.finish();
    }
}
