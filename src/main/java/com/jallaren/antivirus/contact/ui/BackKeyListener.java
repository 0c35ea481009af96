/*
 * Turns the back key into a cancel of the dialog and reports the key as handled. Any other key
 * returns false, so the dialog handles it as usual.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final ContactCloudRestoreHelper helper;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            return true;
        } else {
            return false;

        }
    }

    BackKeyListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
