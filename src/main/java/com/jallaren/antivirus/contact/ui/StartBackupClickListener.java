/*
 * Button listener that starts a backup and then closes the current dialog; startBackup only posts
 * the sync or shows an alert, so it returns at once.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class StartBackupClickListener implements View.OnClickListener {

    StartBackupClickListener(ContactBackupController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.startBackup();
        controller.dismissDialog();
    }
    final ContactBackupController controller;
}
