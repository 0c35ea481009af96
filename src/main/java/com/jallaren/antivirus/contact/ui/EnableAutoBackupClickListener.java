/*
 * Button listener that saves the choice to turn on automatic backup in the contact preferences,
 * then closes the controller's current dialog.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class EnableAutoBackupClickListener implements View.OnClickListener
{

    EnableAutoBackupClickListener(ContactBackupController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v)
    {
        controller.enableAutoBackup();
        controller.dismissDialog();
    }
    
    final ContactBackupController controller;
}
