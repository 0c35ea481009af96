/*
 * Base activity for the contact dialogs. Its lifecycle callbacks keep active and destroyed
 * current: onCreate and onResume set active, and onDestroy clears it and sets destroyed, while
 * onPause leaves both alone. It owns one progress dialog, closed through dismissDialog, which the
 * cancel listener also calls, and a handler built from this instance. onRefresh and handleMessage
 * are empty for subclasses to override.
 */
package com.jallaren.antivirus.contact.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.jallaren.antivirus.ui.dialog.ProgressDialog;

public class ContactCommonDlgActivity  extends Activity {

  final void dismissDialog()
  {
    // A dialog that exists but is not showing is left in place and keeps its reference.
    if ((this.dialog != null) && (this.dialog.isShowing()))
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }

	protected void onRefresh()
  {
  }
  
  protected void handleMessage(Message message)
  {
  }


  
  protected boolean active = true;
  protected boolean destroyed = false;
  protected String text = "";
  protected ProgressDialog dialog = null;
  protected String title = "";
  protected String message = "";
  protected final ContactCommonDlgHandler handler = new ContactCommonDlgHandler(this);
  
  protected final DialogInterface.OnCancelListener cancelListener = new ContactCancelListener(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    this.active = true;
    this.destroyed = false;
  }

  @Override
  protected void onDestroy() { this.active = false;
    this.destroyed = true;
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() { this.active = true;
    super.onResume();
  }

  @Override
  protected void onStart() { super.onStart(); }

  @Override
  protected void onStop() { super.onStop();
  }
}
