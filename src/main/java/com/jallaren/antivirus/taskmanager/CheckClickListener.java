/*
 * Click handler for one task row's checkbox, created on each bind by TaskAdapter.getView. It
 * copies the checkbox state into the item, shows a toast, passes the choice to
 * AppHelper.applyAppAction, and asks the owning TaskList to refresh its cleanup label.
 */
package com.jallaren.antivirus.taskmanager;

import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.AppProcessInfo;

class CheckClickListener implements View.OnClickListener
{
    final TaskAdapter adapter;
    final ViewHolder holder;
    final AppProcessInfo item;

    CheckClickListener(TaskAdapter taskAdapter, ViewHolder viewHolder, AppProcessInfo appProcessInfo) {
        adapter = taskAdapter;
        holder = viewHolder;
        item = appProcessInfo;
    }

    @Override
    public void onClick(View v) {

        // The checkbox has already toggled when onClick runs, so isChecked gives the new state.
        if (holder.checkBox.isChecked()) {
            item.selected = true;
            Toast.makeText(adapter.context, adapter.context.getString(R.string.toast_add_monitor_list),
                            Toast.LENGTH_SHORT).show();
        } else {
            item.selected = false;
            Toast.makeText(adapter.context, adapter.context.getString(R.string.toast_remove_monitor_list),
                            Toast.LENGTH_SHORT).show();
        }
        // The arguments map the same way as in TaskList.applySelections: flagged items pass true
        // with their selection, and others pass false with its inverse. The cast on the last line
        // needs the adapter's context to be a TaskList, which holds because TaskList builds the
        // adapter with itself.
        if (item.flagged) {
            AppHelper.applyAppAction(adapter.context, item.packageName, true, item.selected);
        } else {
            AppHelper.applyAppAction(adapter.context, item.packageName, false, !item.selected);
        }
        ((TaskList) adapter.context).refreshCleanButton();
    }
}
