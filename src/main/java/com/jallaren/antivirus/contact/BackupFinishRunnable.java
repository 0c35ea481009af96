/*
 * Posted after an upload finishes to reset the manager's state, passing the value backupDone holds
 * at the moment it runs.
 */
package com.jallaren.antivirus.contact;

class BackupFinishRunnable
    implements Runnable
{

    BackupFinishRunnable(ContactBackupManager contactbackupmanager)
    {
        owner = contactbackupmanager;
    }

    public void run()
    {
        ContactBackupManager.reset(owner, owner.backupDone);
    }

    final ContactBackupManager owner;
}
