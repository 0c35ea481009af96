/*
 * Backup button handler driven by ContactMainActivity.currentState. In idle state 0 it starts a
 * backup, in the backup state it stops the backup and shows a toast, and in any other state it
 * does nothing.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.system.DeviceInfo;

class SyncModeListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;
    @Override
    public void onClick(View arg0) {
        // Without a network only a new backup is blocked; a running backup can still be stopped
        // offline.
        if ((!DeviceInfo.isNetworkAvailable(activity.context)) && (activity.currentState == 0)) {
            Toast tip = Toast.makeText(activity.context, activity.getString(R.string.cloud_contact_network_disable),Toast.LENGTH_SHORT);
            tip.show();
            return;
        }
        if (activity.currentState == 0) {
            activity.onBackupClick();
        } else if (activity.currentState == activity.backupState) {
            activity.stopBackup();
            Toast tip = Toast.makeText(activity.context, activity.getString(R.string.cloud_stop_sync_backup_tip),Toast.LENGTH_SHORT);
            tip.show();
        }
    }
    SyncModeListener(ContactMainActivity contactMainActivity) {
        activity=contactMainActivity;
    }
}
