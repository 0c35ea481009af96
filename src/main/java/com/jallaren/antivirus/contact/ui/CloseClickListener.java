/*
 * Click listener that closes the controller's current dialog without otherwise changing the state
 * of the backup.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    CloseClickListener(ContactBackupController controller) {
        this.controller = controller;
    }
    
    @Override
    public void onClick(View v) {
        controller.dismissDialog();
    }
    final ContactBackupController controller;
}
