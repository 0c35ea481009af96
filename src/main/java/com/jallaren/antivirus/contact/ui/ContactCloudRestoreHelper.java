/*
 * Restores contacts from the network. restore() builds a download request with id 902 and sends it
 * through NetRequest, and this object's NetCallback methods turn transfer progress and the final
 * status into Handler messages. A finished download goes to DecryptVcfRunnable on its own thread,
 * and code 43 later posts StartSyncRunnable, which imports the file with a VCardImportThread. A
 * dialog is requested by sending what 55 with its id in arg1, and showDialog builds the matching
 * ConfirmDialog from the static dialogMessage. That text must therefore be set before the request
 * is sent.
 */
package com.jallaren.antivirus.contact.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.account.ui.SignInActivity;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.ContactUtils;
import com.jallaren.antivirus.contact.VCardImportThread;
import com.jallaren.antivirus.contact.vcard.VcardConstants;
import com.jallaren.antivirus.net.client.NetCallback;
import com.jallaren.antivirus.net.client.NetRequest;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.PrefsHelper;

import java.io.IOException;

public class ContactCloudRestoreHelper implements NetCallback
{
  /**
   * Static, so every helper instance shares it. Each path writes it just before asking for a
   * dialog that displays it.
   */
  private static String dialogMessage = "";
  /**
   * Path of the downloaded file, later replaced by the _final path that the import reads.
   */
  String vcfPath;
  Context context = null;
  Handler handler = null;
  private Activity activity;
  /**
   * The button listeners are built once per helper and reused by every dialog that showDialog
   * creates.
   */
  private final View.OnClickListener restoreClickListener = new DismissAndRestoreListener(this);
  private ConfirmDialog dialog = null;
  private final View.OnClickListener closeClickListener = new DismissOnlyListener(this);
  private final View.OnClickListener dismissClickListener = new DismissDialogListener(this);
  private final View.OnClickListener openClickListener = new DismissAndOpenListener(this);
  /**
   * Import thread of the current restore. StartSyncRunnable sets it, and stop() cancels it and
   * sets it back to null.
   */
  public VCardImportThread syncTask = null;

  /**
   * Reused for every request; startDownload clears it first.
   */
  private ContentValues requestParams = null;
  private NetRequest netClient = null;
  private PrefsHelper prefs;
  private View.OnClickListener viewClickListener = new ViewClickListener(this);
  DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);
  final DialogInterface.OnCancelListener cancelListener = new CancelDialogListener(this);

  /**
   * Resets ContactMainActivity.restored to false; a finished import (arg1 30) sets it to true.
   * This object is the callback of its own NetRequest.
   */
  public ContactCloudRestoreHelper(Context paramContext, Handler paramHandler, Activity paramActivity)
  {
    this.context = paramContext;
    this.activity = paramActivity;
    this.handler = paramHandler;
    ContactMainActivity.restored = false;
    this.requestParams = new ContentValues();
    this.netClient = new NetRequest(this.context, this);
    // The account prefs supply the user name and password that startDownload sends.
    this.prefs = NQSPFManager.getInstance(this.context).accountPrefs;
  }

  /**
   * Error path: it cancels the request, stores the text, asks for dialog 27 and then sends what
   * 14.
   */
  private void showMessage(String paramString)
  {
    if (this.netClient != null)
      this.netClient.cancel();
    dialogMessage = paramString;
    sendDialogMessage(27);
    AppHelper.sendMessageWhat(this.handler, 14);
  }

  /**
   * Every dialog request uses what 55, with the dialog id in arg1, for example 36 for the retry
   * dialog.
   */
  private void sendDialogMessage(int paramInt)
  {
    Message localMessage = new Message();
    localMessage.what = 55;
    localMessage.arg1 = paramInt;
    this.handler.sendMessage(localMessage);
  }

  /**
   * The request is built from the IMEI, the subscriber id, the stored credentials and the UID.
   * getCanonicalPath can throw IOException, which restore() turns into the send/receive error
   * dialog.
   */
  private void startDownload()
    throws IOException
  {
    this.requestParams.clear();
    this.requestParams.put("IMEI", AppHelper.getImei(this.context));
    this.requestParams.put("IMSI", AppHelper.getSubscriberIdOrDefault(this.context));
    this.requestParams.put("ContentType", "AV_VCARD");
    this.requestParams.put("Username", this.prefs.getString(NQSPFManager.EnumAccount.account_name));
    this.requestParams.put("Password", this.prefs.getString(NQSPFManager.EnumAccount.password));
    this.requestParams.put("UID", AccountUtils.getUid(this.context));
    // The file goes into the app's private files directory under a fixed name.
    this.vcfPath = this.context.getFileStreamPath("jallaren_network_down.vcf").getCanonicalPath();
    this.requestParams.put("DownloadFileName", this.vcfPath);
    // Request id 902. Its progress and outcome come back through the NetCallback methods below.
    this.netClient.send(902, this.requestParams);
  }

  /**
   * If no activity handles the contacts view, the exception text is shown as a short toast.
   * It sits at the bottom, raised 100 px.
   */
  final void openVcfFile()
  {
    try
    {
      this.activity.startActivity(new Intent(Intent.ACTION_VIEW, VcardConstants.VIEW_URI));
      return;
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      Toast localToast = Toast.makeText(this.context, localActivityNotFoundException.getLocalizedMessage(), Toast.LENGTH_SHORT);
      localToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
      localToast.show();
    }
  }

  /**
   * Used for download error 102. It sends what 10, drops the dialog, signs out and sets the
   * stored network contact count to "0". From ContactMainActivity the exit dialog replaces opening
   * SignInActivity.
   */
  private void resetAndSignIn()
  {
    AppHelper.sendMessageWhat(this.handler, 10);
    dismissDialog();
    AccountUtils.setAccountName(this.context, "");
    NQSPFManager.getInstance(this.context).contactPrefs.putString(NQSPFManager.EnumContact.contacts_network_num, "0");
    if ((this.activity instanceof ContactMainActivity))
    {
      ((ContactMainActivity)this.activity).showExitDialog();
    }
    else
    {
      Intent localIntent = new Intent(this.context, SignInActivity.class);
      localIntent.putExtra("restore_sign_in", true);
      this.activity.startActivity(localIntent);
    }
  }

  /**
   * Does nothing when no dialog is open. Clearing the field turns repeat calls into no-ops, which
   * matters because showDialog, restore, handleMessage and several listeners all call it.
   */
  final void dismissDialog()
  {
    if (this.dialog != null)
    {
      this.dialog.cancel();
      this.dialog = null;
    }
  }

  /**
   * Cancels both the download and any running import, then watches the contacts again in every
   * case.
   */
  public void stop()
  {
    if (this.netClient != null)
      this.netClient.cancel();
    if (this.syncTask != null)
    {
      this.syncTask.cancel();
      this.syncTask = null;
    }
    AppHelper.startWatchingContacts(this.context);
  }

  /**
   * The current dialog is always dropped first, so at most one is open. Accepted ids are 20, 27,
   * 35, 30, 36 and R.string.contacts_is_restore_from_network, which doubles as that dialog's message.
   */
  public void showDialog(int paramInt)
  {
    dismissDialog();
    switch (paramInt)
    {
    // Ids 20, 27 and 35 share a one-button dialog titled contacts_restore that shows
    // dialogMessage; its OK button only closes it.
    case 20:
    case 27:
    case 35:
      this.dialog = new ConfirmDialog(this.activity, this.context.getString(R.string.contacts_restore), dialogMessage, this.context.getString(R.string.more_label_ok));
      this.dialog.setPositiveListener(this.dismissClickListener);
      this.dialog.setOnCancelListener(this.cancelListener);
      this.dialog.show();
      break;
    case 30:
      // If some app can handle the contacts view intent, a second button wired to
      // openClickListener opens the contacts through openVcfFile. Otherwise only the close button
      // is offered.
      if (ContactUtils.canResolveIntent(new Intent(Intent.ACTION_VIEW, VcardConstants.VIEW_URI), this.context.getPackageManager()))
      {
        this.dialog = new ConfirmDialog(this.activity, this.context.getString(R.string.contacts_restore_success_tip), dialogMessage, this.context.getString(R.string.more_label_cancel), this.context.getString(R.string.contacts_label_now));
        this.dialog.setPositiveListener(this.closeClickListener);
        this.dialog.setNegativeListener(this.openClickListener);
      }
      else
      {
        this.dialog = new ConfirmDialog(this.activity, this.context.getString(R.string.contacts_restore_success_tip), dialogMessage, this.context.getString(R.string.contacts_label_now));
        this.dialog.setPositiveListener(this.closeClickListener);
      }
      this.dialog.setOnCancelListener(this.cancelListener);
      this.dialog.show();
      break;
    case 36:
      // Skipped once the request has been cancelled, so no retry dialog appears after stop() or
      // another cancel.
      if (!this.netClient.isCancelled())
      {
        this.dialog = new ConfirmDialog(this.activity, this.context.getString(R.string.contacts_text_backuprestore), dialogMessage, this.context.getString(R.string.more_label_cancel), this.context.getString(R.string.more_retry_download));
        this.dialog.setPositiveListener(this.dismissClickListener);
        this.dialog.setNegativeListener(this.restoreClickListener);
        this.dialog.show();
      }
      break;
    // Restore confirmation. Its second button uses restoreClickListener, the same listener as the
    // retry button of dialog 36, and keyListener turns the back key into a cancel.
    case R.string.contacts_is_restore_from_network:
      this.dialog = new ConfirmDialog(this.activity, this.context.getString(R.string.more_app_name), this.context.getString(R.string.contacts_is_restore_from_network), this.context.getString(R.string.more_label_cancel), this.context.getString(R.string.more_label_ok));
      this.dialog.setPositiveListener(this.dismissClickListener);
      this.dialog.setNegativeListener(this.restoreClickListener);
      this.dialog.setOnKeyListener(this.keyListener);
      this.dialog.setOnCancelListener(this.cancelListener);
      this.dialog.show();
      break;
    // Any other id leaves no dialog open.
    default:
      dismissDialog();
    }
  }

  @Override
  public void onTransferStarted(int paramInt, long paramLong)
  {
    // Sends what 8 with the transfer size, cast to int, in arg1.
    AppHelper.sendMessageWhatArg(this.handler, 8, (int)paramLong);
  }

  @Override
  public void onTransferProgress(int paramInt, long paramLong1, long paramLong2)
  {
    // A total of zero is treated as 1 so the division below cannot fail.
    if (paramLong2 == 0L)
      paramLong2 = 1L;
    // Progress is scaled to the range 0 to 80. For example, 500 of 1000 bytes gives 50 percent,
    // and 4 * 50 / 5 = 40.
    int i = 4 * (int)(paramLong1 * 100L / paramLong2) / 5;
    AppHelper.sendMessageWhatArg(this.handler, 9, i);
  }

  /**
   * Reacts to a status code in arg1, not in what. Most cases set dialogMessage, ask for the
   * matching dialog and then send what 14.
   */
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.arg1)
    {
    case 25:
      dismissDialog();
      break;
    case 27:
      // obj must be a String here; any other type throws ClassCastException.
      dialogMessage = (String) paramMessage.obj;
      sendDialogMessage(27);
      AppHelper.sendMessageWhat(this.handler, 14);
      break;
    case 30:
      // Counts the contacts after the import, so the result text can show the restored count from
      // arg2 next to the total.
      int i = ContactUtils.countContacts(this.context);
      if (ContactUtils.canResolveIntent(new Intent(Intent.ACTION_VIEW, VcardConstants.VIEW_URI), this.context.getPackageManager()))
        dialogMessage = this.context.getString(R.string.contacts_resotre_network_succ_result, new Object[] { Integer.valueOf(paramMessage.arg2), Integer.valueOf(i) });
      else
        dialogMessage = this.context.getString(R.string.contacts_resotre_network_succ_result_noview, new Object[] { Integer.valueOf(paramMessage.arg2), Integer.valueOf(i) });
      PrefsHelper localPrefsHelper = NQSPFManager.getInstance(this.context).contactPrefs;
      // Saves the restored count and the time in the contact prefs before the success dialog is
      // requested.
      localPrefsHelper.putString(NQSPFManager.EnumContact.contacts_restore_num, String.valueOf(paramMessage.arg2));
      localPrefsHelper.putString(NQSPFManager.EnumContact.contacts_restore_time, ContactUtils.currentTimestamp());
      ContactMainActivity.restored = true;
      sendDialogMessage(30);
      AppHelper.sendMessageWhat(this.handler, 14);
      break;
    case 35:
      dialogMessage = (String) paramMessage.obj;
      sendDialogMessage(35);
      AppHelper.sendMessageWhat(this.handler, 14);
      break;
    case 38:
      // Code 38 cancels the download and closes the dialog without showing a new one.
      if (this.netClient != null)
        this.netClient.cancel();
      dismissDialog();
      break;
    case 43:
      // Code 43 comes from DecryptVcfRunnable after a successful decrypt. Posting creates the import
      // on the handler's thread.
      this.handler.post(new StartSyncRunnable(this));
      break;
    default:
      // Unknown codes get the generic dialog 20, whose text includes the code. Unlike the other
      // cases, what 14 is not sent.
      dialogMessage = this.context.getString(R.string.contacts_unprocess_message, new Object[] { Integer.valueOf(paramMessage.arg1) });
      sendDialogMessage(20);
    }
  }

  public void restore()
  {
    // Closes any open dialog before the download starts. Any exception from building or sending
    // the request becomes dialog 27 with the send/receive error text.
    dismissDialog();
    try
    {
      startDownload();
      return;
    }
    catch (Exception localException)
    {
      showMessage(this.context.getString(R.string.more_send_receive_error));
    }
  }

  @Override
  public void onUploadComplete(int requestId, int result)
  {
    // The request is cancelled on every status but 8, whose dialog 36 shows only while the
    // request is not cancelled. Status 10 means the file arrived.
    if (result != 8)
      this.netClient.cancel();
    if (result == 10)
    {
      // The decrypt gets the downloaded file's path, while vcfPath switches to the _final path
      // that StartSyncRunnable later hands to the import.
      final String str = this.vcfPath;
      this.vcfPath = (str + "_final");
      new Thread(new DecryptVcfRunnable(this, str)).start();
    }
    else
    {
      if (result == 8)
      {
        // Status 8 gets dialog 36, which has a cancel button and a retry button.
        dialogMessage = this.context.getString(R.string.more_network_connect_fail);
        sendDialogMessage(36);
        AppHelper.sendMessageWhat(this.handler, 14);
        return;
      }
      // Any status other than 8 and 10 shows the send/receive error.
      showMessage(this.context.getString(R.string.more_send_receive_error));
    }
  }

  @Override
  public void onUploadFailed(int requestId, int errorCode, String message)
  {
    // Error 102 drops account state and asks for sign-in. Error 111 zeroes the stored network
    // count and replaces the server text. Any other error shows message unchanged.
    if (errorCode == 102)
    {
      resetAndSignIn();
    }
    else
    {
      if (errorCode == 111)
      {
        NQSPFManager.getInstance(this.context).contactPrefs.putString(NQSPFManager.EnumContact.contacts_network_num, "0");
        message = this.context.getString(R.string.server_contacts_null);
      }
      showMessage(message);
    }
  }
}
