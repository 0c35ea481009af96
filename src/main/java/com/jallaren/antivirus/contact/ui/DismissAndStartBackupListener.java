/*
 * Click handler for the backup confirmation: it closes the activity's confirm dialog when one
 * exists and starts the backup. The null check lets startBackup run even if no dialog was ever
 * created.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

/**
 * Closes the confirm dialog if one exists, then always starts a backup.
 */
class DismissAndStartBackupListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;

    @Override
    public void onClick(View arg0) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
        activity.startBackup();
    }

    DismissAndStartBackupListener(ContactMainActivity mainActivity) {
        activity=mainActivity;
    }
}
