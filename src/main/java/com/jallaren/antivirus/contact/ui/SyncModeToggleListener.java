/*
 * Restore counterpart of SyncModeListener. In state 0 it starts a restore through onRestoreClick,
 * in the restore state it stops the restore with a toast, and in any other state it does nothing.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.system.DeviceInfo;

class SyncModeToggleListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;
    @Override
    public void onClick(View arg0) {
        if (!DeviceInfo.isNetworkAvailable(activity.context) && activity.currentState == 0) {
            Toast tip = Toast.makeText(activity.context, activity.getString(R.string.cloud_contact_network_disable),Toast.LENGTH_SHORT);
            tip.show();
            return;
        }
        if (activity.currentState == 0) {
            activity.onRestoreClick();
        } else if (activity.currentState == activity.restoreState) {
            // The state is reset to 0 here, before stopRestore runs. SyncModeListener makes no
            // such reset when it stops a backup.
            activity.currentState = 0;
            activity.stopRestore();
            Toast tip = Toast.makeText(activity.context, activity.getString(R.string.cloud_stop_sync_restore_tip),Toast.LENGTH_SHORT);
            tip.show();
        }
    }

    SyncModeToggleListener(ContactMainActivity contactMainActivity) {
        activity=contactMainActivity;
    }

}
