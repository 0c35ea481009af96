/*
 * Runs the automatic contact backup: it exports the contacts to a vCard cache file, zips the file
 * and uploads it with the account details. startBackupIfNeeded posts the export, which reports
 * through internalHandler (a BackupHandler) into dispatchMessage; there arg1 30 records the count
 * and starts the zip thread, and arg1 42 sends the upload request. NetRequest then calls
 * onUploadComplete or onUploadFailed. When callerHandler is null these take the automatic path (a
 * notification and a quiet reset); otherwise they take the interactive path, with result messages
 * 48 and 49 sent to the caller. Each upload callback path ends by posting a runnable that calls
 * resetState, which cancels the request, restarts contact watching and allows the next backup.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.account.ui.SignInActivity;
import com.jallaren.antivirus.contact.ui.ContactMainActivity;
import com.jallaren.antivirus.stats.EventTracker;
import com.jallaren.antivirus.net.client.NetCallback;
import com.jallaren.antivirus.net.client.NetRequest;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.notification.NotificationHelper;

import java.util.Calendar;

public class ContactBackupManager
    implements NetCallback
{

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the manager
     * must be built on a thread that has one. callerHandler starts as null, which selects the
     * automatic path.
     */
    public ContactBackupManager(Context context)
    {
        vcfFilePath = "";
        uploadFileName = "";
        uploadParams = null;
        networkRequest = null;
        backupDone = false;
        appContext = null;
        uploading = false;
        callerHandler = null;
        internalHandler = new BackupHandler(this);
        appContext = context.getApplicationContext();
        callerHandler = null;
    }

    /**
     * Static entry point that lets the posted runnables reach the private resetState.
     */
    static void reset(ContactBackupManager contactbackupmanager, boolean flag)
    {
        contactbackupmanager.resetState(flag);
    }

    /**
     * Used on the interactive path; s is the text the caller receives under code 49.
     */
    private void notifyFailure(String s)
    {
        // Cancels the pending request first, then resets the state and tells the caller handler.
        if(networkRequest != null)
            networkRequest.cancel();
        if(internalHandler != null)
            internalHandler.post(new BackupCancelRunnable(this));
        if(callerHandler != null)
            AppHelper.sendMessageWhatObj(callerHandler, 49, s);
    }

    /**
     * Clears backupDone and uploading, so startBackupIfNeeded accepts a new run afterwards.
     */
    private void resetState(boolean flag)
    {
        if(uploadParams != null)
        {
            uploadParams.clear();
            uploadParams = null;
        }
        if(networkRequest != null)
        {
            networkRequest.cancel();
            networkRequest = null;
        }
        // Watches the contacts again on every reset, whether or not the backup succeeded.
        AppHelper.startWatchingContacts(appContext);
        backupDone = false;
        uploading = false;
    }

    /**
     * Reuses the params and request objects across backups but refills the params each time. They
     * hold the device identifiers, the saved account name and password, the zip file name and the
     * UID, and are sent as request 901. uploading is set before the send, so a startBackupIfNeeded
     * call returns early until the next reset.
     */
    private void uploadContacts()
    {
        NQSPFManager nqspfmanager;
        if(uploadParams == null)
            uploadParams = new ContentValues();
        if(networkRequest == null)
            networkRequest = new NetRequest(appContext, this);
        uploadParams.clear();
        nqspfmanager = NQSPFManager.getInstance(appContext);
        PrefsHelper prefshelper = nqspfmanager.accountPrefs;
        uploadParams.put("IMEI", AppHelper.getImei(appContext));
        uploadParams.put("IMSI", AppHelper.getSubscriberIdOrDefault(appContext));
        uploadParams.put("ContentType", "AV_VCARD");
        uploadParams.put("Username", prefshelper.getString(NQSPFManager.EnumAccount.account_name));
        uploadParams.put("Password", prefshelper.getString(NQSPFManager.EnumAccount.password));
        uploadParams.put("IsAutoBackup", Boolean.valueOf(true));
        uploadParams.put("UploadFileName", uploadFileName);
        uploadParams.put("UID", AccountUtils.getUid(appContext));
        uploading = true;
        networkRequest.send(901, uploadParams);
        return;
    }

    /**
     * NEW_TASK is required because appContext is not an activity; both extras are passed as false.
     */
    private void startSignIn()
    {
        Intent intent = new Intent(appContext, SignInActivity.class);
        intent.putExtra("restore_sign_in", false);
        intent.putExtra("backup_sign_in", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Returns without doing anything while an upload is running, when no cache path could be made
     * (null or empty), or when the device has no contacts.
     */
    public void startBackupIfNeeded()
    {
        if(uploading)
            return;
        vcfFilePath = ContactUtils.getVcfCachePath(appContext);
        if(TextUtils.isEmpty(vcfFilePath) || AppHelper.getContactCount(appContext) <= 0)
            return;
        internalHandler.post(new BackupStartRunnable(this));
        // Contact watching stays off for the whole backup; resetState turns it back on.
        AppHelper.stopWatchingContacts(appContext);
        return;
    }

    /**
     * Completion handler for the automatic path, where result 10 counts as success. On success it
     * stores the contact count as a string, the timestamp, a cleared change flag and the next
     * reminder time, sets backupDone and shows a notification that opens ContactMainActivity with
     * type 3. Any other result skips all of this, and the reset runnable is posted in both cases.
     */
    public void handleUploadSuccess(int requestId, int result)
    {
label0:
        {
            networkRequest.cancel();
            if(result != 10)
                break label0;
            NQSPFManager nqspfmanager = NQSPFManager.getInstance(appContext);
            PrefsHelper prefshelper = nqspfmanager.contactPrefs;
            prefshelper.putString(NQSPFManager.EnumContact.contacts_network_num, (new StringBuilder()).append("").append(contactCount).toString());
            String s = ContactUtils.currentTimestamp();
            prefshelper.putString(NQSPFManager.EnumContact.contacts_backup_time, s);
            prefshelper.putBoolean(NQSPFManager.EnumContact.contactChanged, Boolean.valueOf(false));
            Calendar calendar = Calendar.getInstance();
            long l = calendar.getTimeInMillis();
            // remind again in seven days
            prefshelper.putLong(NQSPFManager.EnumContact.next_remind_time, l + DateUtils.WEEK_IN_MILLIS);
            backupDone = true;
            Intent intent = new Intent();
            intent.setClass(appContext, ContactMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", 3);
            NotificationHelper.showNotification(appContext.getApplicationContext(), intent, appContext.getString(R.string.more_app_name), appContext.getString(R.string.contacts_auto_backup_finish), R.drawable.icon_notification_normal, 3);
        }
        internalHandler.post(new BackupFinishRunnable(this));
        return;
    }

    /**
     * Failure handler for the automatic path: it only resets, with no message or notification.
     */
    public void handleUploadError(int requestId, int errorCode, String message)
    {
        internalHandler.post(new BackupCancelRunnable(this));
    }

    public void onTransferStarted(int i, long l)
    {
        if(callerHandler != null)
            return;
        else
            return;
    }

    /**
     * Converts bytes sent into a whole percent; for example, 512 of 2048 gives 25. A total of 0 is
     * treated as 1 to avoid dividing by zero. The value is computed only when a caller handler is
     * set, yet it is sent to the internal handler as code 51.
     */
    public void onTransferProgress(int i, long l, long l1)
    {
        if(callerHandler != null)
        {
            if(l1 == 0L)
                l1 = 1L;
            long l2 = (l * 100L) / l1;
            int j = (int)l2;
            AppHelper.sendMessageWhatArg(internalHandler, 51, j);
        }
        return;
    }

    /**
     * Moves the backup to its next step based on arg1 of the code-12 messages from the export and
     * zip steps; arg1 values without their own case are ignored.
     */
    protected void dispatchMessage(Message message)
    {
        switch(message.arg1)
        {
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 29:
        case 31:
        case 32:
        case 33:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        default:
            break;

        // Any exception while building or sending the request resets the state, so a later backup
        // can still start.
        case 42:
            try
            {
                uploadContacts();
            }
            catch(Exception exception)
            {
                resetState(false);
            }
            break;

        // Passes the message on to the caller as code 47 when a caller is set.
        case 34:
            message.what = 47;
            if(callerHandler != null)
                callerHandler.sendMessage(message);
            break;

        case 30:
            // arg2 is taken as the exported contact count; both success handlers later store it
            // and use it in their success text.
            int i = message.arg2;
            contactCount = i;
            // The zip goes next to the cache file with "_final" appended, e.g.
            // "jallaren_network_up.vcf_final".
            uploadFileName = (new StringBuilder()).append(vcfFilePath).append("_final").toString();
            // Zipping runs on its own thread rather than on the handler's thread.
            Thread thread = new Thread(new BackupUploadRunnable(this));
            thread.start();
            break;
        }
    }

    /**
     * Completion handler for the interactive path. Result 10 posts the reset and saves the same
     * preferences as the automatic path; it also logs event 4, sets ContactMainActivity.backedUp
     * and sends the success text with the count as code 48. Result 8 posts the reset and sends the
     * connection-failure text as code 49. Any other result goes through notifyFailure with a
     * send/receive error text.
     */
    public void handleBackupResult(int requestId, int result)
    {
        networkRequest.cancel();
        if(result == 10)
        {
            NQSPFManager nqspfmanager = NQSPFManager.getInstance(appContext);
            PrefsHelper prefshelper = nqspfmanager.contactPrefs;
            internalHandler.post(new BackupFinishRunnable(this));
            prefshelper.putString(NQSPFManager.EnumContact.contacts_network_num, (new StringBuilder()).append("").append(contactCount).toString());
            String s = ContactUtils.currentTimestamp();
            prefshelper.putString(NQSPFManager.EnumContact.contacts_backup_time, s);
            prefshelper.putBoolean(NQSPFManager.EnumContact.contactChanged, Boolean.valueOf(false));
            Calendar calendar = Calendar.getInstance();
            long l = calendar.getTimeInMillis();
            prefshelper.putLong(NQSPFManager.EnumContact.next_remind_time, l + DateUtils.WEEK_IN_MILLIS);
            EventTracker eventtracker = EventTracker.getInstance(appContext);
            eventtracker.logEvent(4);
            ContactMainActivity.backedUp = true;
            String s1 = appContext.getString(R.string.contacts_backup_to_network_succ_result, contactCount);
            AppHelper.sendMessageWhatObj(callerHandler, 48, s1);
        } else
        if(result == 8)
        {
            internalHandler.post(new BackupFinishRunnable(this));
            String s2 = appContext.getString(R.string.more_network_connect_fail);
            AppHelper.sendMessageWhatObj(callerHandler, 49, s2);
        } else
        {
            String s3 = appContext.getString(R.string.more_send_receive_error);
            notifyFailure(s3);
        }
    }

    /**
     * Failure handler for the interactive path; for codes other than 102 it passes the server's
     * message text to the caller through notifyFailure.
     */
    public void handleBackupError(int requestId, int errorCode, String message)
    {
        // Error 102 resets the state and opens sign-in instead of reporting a failure.
        if(errorCode == 102)
        {
            internalHandler.post(new BackupCancelRunnable(this));
            startSignIn();
        }
        else
            notifyFailure(message);
    }

    /**
     * NetRequest callback; whether callerHandler is set decides between automatic and interactive
     * handling.
     */
    public void onUploadComplete(int requestId, int result)
    {
        if(callerHandler == null)
        {
            handleUploadSuccess(requestId, result);
            return;
        } else
        {
            handleBackupResult(requestId, result);
            return;
        }
    }

    public void onUploadFailed(int requestId, int errorCode, String message)
    {
        // With no caller handler, errors take the automatic path, as in onUploadComplete.
        if(callerHandler == null)
            handleUploadError(requestId, errorCode, message);
        else
        if(callerHandler != null)
        {
            handleBackupError(requestId, errorCode, message);
            return;
        }
    }

    /**
     * The cache file that the export writes; each call to startBackupIfNeeded refreshes it.
     */
    String vcfFilePath;
    String uploadFileName;
    private ContentValues uploadParams;
    private NetRequest networkRequest;
    /**
     * Set on automatic success and read by BackupFinishRunnable when it runs.
     */
    boolean backupDone;
    Context appContext;
    private int contactCount;
    /**
     * Stops startBackupIfNeeded from starting a second backup before a reset.
     */
    private boolean uploading;
    /**
     * When set, receives the progress and result messages and switches the callbacks to the
     * interactive path.
     */
    Handler callerHandler;
    /**
     * Receives the export and zip messages through BackupHandler and runs the reset runnables.
     */
    Handler internalHandler;
}
