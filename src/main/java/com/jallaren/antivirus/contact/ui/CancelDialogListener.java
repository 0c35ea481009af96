/*
 * When one of the restore helper's dialogs is cancelled, the helper drops its dialog reference
 * through dismissDialog.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final ContactCloudRestoreHelper helper;

    @Override
    public void onCancel(DialogInterface dialog) {
        helper.dismissDialog();
    }

    CancelDialogListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
