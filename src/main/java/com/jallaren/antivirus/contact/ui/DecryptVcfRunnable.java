/*
 * Decrypts the file at path into the helper's vcfPath on whatever thread runs it. It then reports
 * the outcome to the helper's handler as a what-12 message, so the UI side reacts without doing
 * the decryption itself.
 */
package com.jallaren.antivirus.contact.ui;

import android.os.Message;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;

/**
 * A non-empty result from decryptFile is treated as error text and shown through code 27. An empty
 * result sends code 43 to start the import.
 */
class DecryptVcfRunnable implements Runnable {

    final ContactCloudRestoreHelper helper;
    final String path;

    @Override
    public void run() {
        String str = AppHelper.decryptFile(path, helper.vcfPath);
        Message message = new Message();
        message.what = 12;
        // Null from decryptFile also counts as success here, because TextUtils.isEmpty is true for
        // null.
        if (!TextUtils.isEmpty(str)){
            message.arg1 = 27;
            message.obj = str;
        }else{
            message.arg1 = 43;
        }
        helper.handler.sendMessage(message);
    }

    DecryptVcfRunnable(ContactCloudRestoreHelper contactcloudrestorehelper, String s) {
        this.helper = contactcloudrestorehelper;
        this.path = s;
    }
}
