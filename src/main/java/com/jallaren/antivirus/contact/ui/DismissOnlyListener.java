/*
 * Close button of the restore success dialog. It drops the helper's dialog and starts nothing
 * else.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class DismissOnlyListener implements View.OnClickListener {

    final ContactCloudRestoreHelper helper;

    @Override
    public void onClick(View view) {
        helper.dismissDialog();
    }

    DismissOnlyListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
