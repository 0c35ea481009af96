/*
 * Runnable that builds a VCardExportThread from the owning ContactBackupController's vcfFilePath,
 * context and handler, stores it in the owner's contactLoader field, and starts it.
 */
package com.jallaren.antivirus.contact.ui;

import com.jallaren.antivirus.contact.VCardExportThread;

class ContactSyncStarter
  implements Runnable
{
  final ContactBackupController owner;

  ContactSyncStarter(ContactBackupController paramContactBackupController)
  {
    this.owner = paramContactBackupController;
  }

  @Override
  public void run()
  {
    this.owner.contactLoader = new VCardExportThread(this.owner.vcfFilePath, this.owner.context, this.owner.handler);


    this.owner.contactLoader.start();
  }
}
