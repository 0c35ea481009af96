/*
 * Starts the vCard export thread, which writes to the manager's cache path and reports through its
 * internal handler, and that handler drives the later steps.
 */
package com.jallaren.antivirus.contact;

class BackupStartRunnable
    implements Runnable
{

    BackupStartRunnable(ContactBackupManager contactbackupmanager)
    {
        owner = contactbackupmanager;
    }

    public void run()
    {
        VCardExportThread vcardexportthread = new VCardExportThread(owner.vcfFilePath, owner.appContext, owner.internalHandler);
        vcardexportthread.start();
    }

    final ContactBackupManager owner;
}
