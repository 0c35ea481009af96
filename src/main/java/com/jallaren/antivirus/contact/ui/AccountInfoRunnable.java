package com.jallaren.antivirus.contact.ui;

import android.os.Message;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;

class AccountInfoRunnable
  implements Runnable
{
  final ContactBackupController owner;

  AccountInfoRunnable(ContactBackupController paramContactBackupController)
  {
    this.owner = paramContactBackupController;
  }

  @Override
  public void run()
  {
    String postinfo = AppHelper.zipFile(this.owner.backupKey, this.owner.uploadFileName);

    // The result goes to the controller's handler as message 12. arg1 27 carries a non-empty reply
    // in obj; arg1 42 covers an empty or null reply.
    Message message = new Message();
    message.what = 12;
    if (!TextUtils.isEmpty(postinfo))
    {
      message.arg1 = 27;
      message.obj = postinfo;
    }
    else {
      message.arg1 = 42;
    }
    this.owner.handler.sendMessage(message);
  }
}
