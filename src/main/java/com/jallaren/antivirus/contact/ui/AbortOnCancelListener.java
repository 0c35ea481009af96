/*
 * Dialog cancel listener that treats cancelling a dialog as aborting the backup, passing the event
 * on to the controller's abortBackup.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.DialogInterface;

class AbortOnCancelListener
    implements DialogInterface.OnCancelListener
{

    AbortOnCancelListener(ContactBackupController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        controller.abortBackup();
    }

    final ContactBackupController controller;
}
