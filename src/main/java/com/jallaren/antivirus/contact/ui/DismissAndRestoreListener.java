/*
 * Click handler that closes the helper's dialog and posts a what-53 message to the helper's
 * handler, so the restore is started from the handler rather than inside the click.
 */
package com.jallaren.antivirus.contact.ui;

import android.os.Message;
import android.view.View;

/**
 * Closes the dialog, then asks the handler to start a restore with what 53.
 */
class DismissAndRestoreListener implements View.OnClickListener {

    final ContactCloudRestoreHelper helper;

    @Override
    public void onClick(View view) {
        helper.dismissDialog();
        Message message = new Message();
        message.what = 53;
        helper.handler.sendMessage(message);
    }

    DismissAndRestoreListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
