/*
 * Cancel callback for a dialog: cancelling it calls dismissDialog on the ContactCommonDlgActivity
 * passed in, which closes and clears that activity's progress dialog if it is showing.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.DialogInterface;

class ContactCancelListener
  implements DialogInterface.OnCancelListener
{
  final ContactCommonDlgActivity activity;

  ContactCancelListener(ContactCommonDlgActivity paramContactCommonDlgActivity)
  {
    this.activity = paramContactCommonDlgActivity;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.dismissDialog();
  }
}
