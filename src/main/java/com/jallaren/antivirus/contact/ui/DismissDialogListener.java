/*
 * Closes whatever dialog the restore helper holds. showDialog uses it for OK and cancel buttons.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final ContactCloudRestoreHelper helper;

    @Override
    public void onClick(View view) {
        helper.dismissDialog();
    }

    DismissDialogListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
