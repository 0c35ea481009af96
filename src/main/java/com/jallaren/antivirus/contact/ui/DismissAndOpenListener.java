/*
 * Closes the helper's dialog first, then opens the contacts view, or shows a toast if no app
 * handles it.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class DismissAndOpenListener implements View.OnClickListener {

    final ContactCloudRestoreHelper helper;

    @Override
    public void onClick(View view) {
        helper.dismissDialog();
        helper.openVcfFile();
    }

    DismissAndOpenListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
