/*
 * Internal handler for ContactBackupManager that receives messages from the export and zip steps.
 * It acts on only two codes: 9 forwards arg1 as a progress value to the caller's handler under
 * code 46, and 12 passes the message to the manager's dispatchMessage, which branches on arg1.
 * Every other code falls through to the superclass.
 */
package com.jallaren.antivirus.contact;

import android.os.Handler;
import android.os.Message;

import com.jallaren.antivirus.common.AppHelper;

class BackupHandler extends Handler
{

    BackupHandler(ContactBackupManager contactbackupmanager)
    {
        super();
        owner = contactbackupmanager;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:
        default:
            break;

        case 9:
            if(owner.callerHandler != null)
            {
                int i = message.arg1;
                AppHelper.sendMessageWhatArg(owner.callerHandler, 46, i);
            }
            break;

        case 12:
            owner.dispatchMessage(message);
            break;
        }
        super.handleMessage(message);
    }

    final ContactBackupManager owner;
}
