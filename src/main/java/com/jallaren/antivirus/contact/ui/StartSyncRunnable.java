/*
 * Creates the helper's VCardImportThread from its current vcfPath, context and handler. It stores
 * the thread in syncTask, so stop() can cancel it, and then starts it.
 */
package com.jallaren.antivirus.contact.ui;

import com.jallaren.antivirus.contact.VCardImportThread;

class StartSyncRunnable implements Runnable {

    final ContactCloudRestoreHelper helper;

    @Override
    public void run() {
        helper.syncTask = new VCardImportThread(helper.vcfPath, helper.context, helper.handler);
        helper.syncTask.start();
    }

    StartSyncRunnable(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
