/*
 * Posted to the manager's handler to reset its backup state after a failed or cancelled upload.
 */
package com.jallaren.antivirus.contact;

class BackupCancelRunnable
    implements Runnable
{

    BackupCancelRunnable(ContactBackupManager contactbackupmanager)
    {
        owner = contactbackupmanager;
    }

    public void run()
    {
        ContactBackupManager.reset(owner, false);
    }

    final ContactBackupManager owner;
}
