/*
 * Zips the controller's vcard file into its upload file on whatever thread runs it and reports the
 * outcome to the controller's handler. The message has the same what-12 shape that the restore's
 * decrypt step uses.
 */
package com.jallaren.antivirus.contact.ui;

import android.os.Message;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;

class ZipBackupRunnable
  implements Runnable
{
  final ContactBackupController owner;

  ZipBackupRunnable(ContactBackupController controller)
  {
    this.owner = controller;
  }

  @Override
  public void run()
  {
    // zipFile reports failure by returning error text; null or "" counts as success.
    String error = AppHelper.zipFile(this.owner.vcfFilePath, this.owner.uploadFileName);

    // The result goes to the controller's handler as message 12. arg1 27 carries the zip's error
    // text in obj; arg1 42, for no error, starts the upload.
    Message message = new Message();
    message.what = 12;
    if (!TextUtils.isEmpty(error))
    {
      message.arg1 = 27;
      message.obj = error;
    }
    else {
      message.arg1 = 42;
    }
    this.owner.handler.sendMessage(message);
  }
}
