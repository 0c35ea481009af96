/*
 * Cancel callback for a dialog: cancelling it calls abortBackup on the ContactBackupController
 * passed in at construction.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.DialogInterface;

class SyncCancelListener
  implements DialogInterface.OnCancelListener
{
  final ContactBackupController owner;

  SyncCancelListener(ContactBackupController paramContactBackupController)
  {
    this.owner = paramContactBackupController;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.owner.abortBackup();
  }
}
