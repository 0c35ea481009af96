/*
 * Zips the exported vCard file into uploadFileName on a worker thread and reports the result in a
 * code-12 message.
 */
package com.jallaren.antivirus.contact;

import android.os.Message;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;

class BackupUploadRunnable
    implements Runnable
{

    BackupUploadRunnable(ContactBackupManager contactbackupmanager)
    {
        owner = contactbackupmanager;
    }

    public void run()
    {
        String s = AppHelper.zipFile(owner.vcfFilePath, owner.uploadFileName);
        Message message = new Message();
        message.what = 12;
        // A non-empty result from zipFile gives arg1 27 with that string in obj. An empty result
        // gives arg1 42, which dispatchMessage answers by starting the upload.
        if(!TextUtils.isEmpty(s))
        {
            message.arg1 = 27;
            message.obj = s;
        } else
        {
            message.arg1 = 42;
        }
        // The caller's handler takes precedence; the internal handler only gets the message when
        // no caller is set.
        if(owner.callerHandler != null)
            owner.callerHandler.sendMessage(message);
        else
            owner.internalHandler.sendMessage(message);
    }

    final ContactBackupManager owner;
}
