/*
 * Dismiss listener that asks the backup controller for dialog type 37 only after the dialog it is
 * attached to has closed. This chains the next dialog to the first one's dismissal instead of
 * showing both at once.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.DialogInterface;

/**
 * Set on the first success dialog: once it has closed, the offer of the automatic backup is
 * shown. Shown any earlier, the offer would be closed by the abort that cancelling the success
 * dialog posts.
 */
class OfferAutoBackupListener
    implements DialogInterface.OnDismissListener
{

    OfferAutoBackupListener(ContactBackupController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        controller.sendDialogType(37);
    }

    final ContactBackupController controller;
}
