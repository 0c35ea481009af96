/*
 * Runs a contact backup that the user starts. startBackup checks the vCard cache path and posts a
 * sync starter, handleAction reacts to the stages reported back through the handler,
 * uploadContacts sends the export with NetRequest, and the NetCallback methods turn the server's
 * answer into progress, saved preferences and dialogs. Results are never shown directly; each one
 * is sent to the shared Handler as a message, and ContactMainHandler calls back into showDialog or
 * handleAction on its thread. Dialog text travels separately in the static dialogMessage, so it is
 * set before sendDialogType, and vcfFilePath must be set by startBackup before handleAction
 * derives uploadFileName from it.
 */
package com.jallaren.antivirus.contact.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.account.ui.SignInActivity;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.ContactUtils;
import com.jallaren.antivirus.contact.VCardExportThread;
import com.jallaren.antivirus.net.client.NetCallback;
import com.jallaren.antivirus.net.client.NetRequest;
import com.jallaren.antivirus.stats.EventTracker;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumAccount;
import com.jallaren.antivirus.util.NQSPFManager.EnumContact;
import com.jallaren.antivirus.util.PrefsHelper;

import java.util.Calendar;

public class ContactBackupController implements NetCallback {

	/**
	 * Static, so every controller shares it; written just before a dialog type is queued and read
	 * later by showDialog, because the queued message carries only the type.
	 */
	private static String dialogMessage = "";
	private Activity activity;
	private PrefsHelper settings;
	private PrefsHelper accountSettings;
	private ContentValues uploadParams;
	String vcfFilePath = "";

	/**
	 * Created with this controller as its callback, so upload results arrive in onTransferStarted,
	 * onTransferProgress, onUploadComplete and onUploadFailed.
	 */
	private NetRequest netTask = null;
	/**
	 * Cancelled and cleared by release, abortBackup and finishBackup.
	 */
	VCardExportThread contactLoader = null;
	/**
	 * Taken from arg2 of the stage message and saved as the backed-up count on success.
	 */
	private int contactCount = 0;
	String uploadFileName = "";
	/**
	 * At most one dialog at a time; showDialog closes the previous one before building the next.
	 */
	private ConfirmDialog dialog = null;

	Context context = null;
	Handler handler = null;

	public ContactBackupController(Context context, Handler handler,
			Activity activity) {
		this.context = context;
		this.activity = activity;
		this.handler = handler;

		uploadParams = new ContentValues();
		netTask = new NetRequest(context, this);

		settings = NQSPFManager.getInstance(context).contactPrefs;
		accountSettings = NQSPFManager.getInstance(context).accountPrefs;
	}

	/**
	 * Cancels any upload, then queues dialog type 27 ahead of message 14, so the handler shows the
	 * error before it stops the backup views.
	 */
	private void showError(String reason) {
		if (netTask != null) {
			netTask.cancel();
		}

		dialogMessage = reason;
		sendDialogType(27);
		AppHelper.sendMessageWhat(handler, 14);
	}

	/**
	 * The dialog appears only when the handler processes message 54, which ContactMainHandler
	 * passes to showDialog with this type.
	 */
	void sendDialogType(int type) {
		Message msg = new Message();
		msg.what = 54;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}

	private void uploadContacts() {
		// Cleared first so each attempt, including a retry, builds its parameters from scratch.
		uploadParams.clear();
		uploadParams.put("IMEI", AppHelper.getImei(context));
		uploadParams.put("IMSI",
				AppHelper.getSubscriberIdOrDefault(context));
		uploadParams.put("ContentType", "AV_VCARD");
		uploadParams.put("Username",
				accountSettings.getString(EnumAccount.account_name));
		uploadParams.put("Password",
				accountSettings.getString(EnumAccount.password));
		uploadParams.put("IsAutoBackup", false);
		// Set in handleAction before the first upload; a retry (code 42) reuses the same name.
		uploadParams.put("UploadFileName", uploadFileName);
		uploadParams.put("UID", AccountUtils.getUid(context));
		// 901: vCard upload request
		netTask.send(901, uploadParams);
	}

	/**
	 * Each listener holds this controller and turns a button or dialog event into one of its
	 * methods.
	 */
	final View.OnClickListener startBackupListener = new StartBackupClickListener(this);

	final View.OnClickListener abortBackupListener = new AbortBackupClickListener(this);

	final View.OnClickListener retryListener = new RetryBackupClickListener(this);

	final View.OnClickListener dismissListener = new DismissClickListener(this);

	final View.OnClickListener closeListener = new CloseClickListener(this);

	final View.OnClickListener autoBackupListener = new EnableAutoBackupClickListener(this);

	final DialogInterface.OnCancelListener cancelListener = new SyncCancelListener(this);

	final DialogInterface.OnCancelListener abortOnCancelListener = new AbortOnCancelListener(this);

	final DialogInterface.OnDismissListener offerAutoBackupListener = new OfferAutoBackupListener(this);

	/**
	 * Closes the current dialog and queues message 52; the handler then restarts the backup
	 * through the activity, or shows a network error toast when the device is offline.
	 */
	final void requestRetry() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		Message msg = new Message();
		msg.what = 52;
		handler.sendMessage(msg);
	}

	final void enableAutoBackup() {
		settings.putBoolean(EnumContact.need_auto_backup, true);
	}

	/**
	 * Reached on upload failure code 102: stops the views, aborts the run, clears the stored
	 * account name and resets the saved backup count to "0", then either asks ContactMainActivity
	 * for its exit dialog or opens SignInActivity with the backup_sign_in extra.
	 */
	private void continueAfterSignIn() {
		AppHelper.sendMessageWhat(handler, 14);
		abortBackup();

		AccountUtils.setAccountName(context, "");
		settings.putString(EnumContact.contacts_network_num, "0");

		if (activity instanceof ContactMainActivity) {
			((ContactMainActivity) activity).showExitDialog();
		} else {
			Intent intent = new Intent(context, SignInActivity.class);
			intent.putExtra("backup_sign_in", true);
			activity.startActivity(intent);
		}
	}

	final void dismissDialog() {
		// Clearing the reference makes a second call do nothing.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	public void startBackup() {

		vcfFilePath = ContactUtils.getVcfCachePath(context);

		// An empty path stops here with an alert, and no sync is started.
		if (TextUtils.isEmpty(vcfFilePath)) {

			String stringSdcard = context.getString(
					R.string.manage_storage_err_cannot_access,
					vcfFilePath);
			ConfirmDialog.showAlert(activity,
					stringSdcard, R.string.common_scan_information,
					R.string.common_ok);
		} else {
			// Posted rather than run inline, so the sync starts on the handler's thread once the
			// current message has been handled.
			handler.post(new ContactSyncStarter(this));
		}
	}

	public void showDialog(int type) {
		// Every type first closes any open dialog, so an unknown type in the default branch leaves
		// none showing.
		dismissDialog();

		switch (type) {
		case 30: // backup succeeded
			dialog = new ConfirmDialog(activity, context.getString(R.string.contacts_backup_success_tip), dialogMessage,
					context.getString(R.string.common_ok));
			dialog.setPositiveListener(dismissListener);
			dialog.setOnCancelListener(abortOnCancelListener);
			// The auto-backup offer is attached only to the first successful backup; the flag is
			// cleared right after showing, so later successes skip it.
			if (settings.getBoolean(EnumContact.is_first_backup)) {
				dialog.setOnDismissListener(offerAutoBackupListener);
			}
			dialog.show();

			settings.putBoolean(EnumContact.is_first_backup, false);
			AppHelper.sendMessageWhat(handler, 38);
			break;
		// Plain error dialogs: 27 comes from showError and 20 from handleAction's default branch;
		// the single button and cancelling both abort.
		case 20:
		case 27:
		case 34:
			dialog = new ConfirmDialog(activity, context.getString(R.string.common_scan_information),
					dialogMessage, context.getString(R.string.common_ok));
			dialog.setPositiveListener(abortBackupListener);
			dialog.setOnCancelListener(abortOnCancelListener);
			dialog.show();
			break;
		case 37: // offer timed auto backup
			dialog = new ConfirmDialog(activity, context.getString(R.string.common_vip_timed_backup), context.getString(R.string.contact_vip_timed_backup),
					context.getString(R.string.no_longer_set), context.getString(R.string.common_enable));
			// In types 37, 36 and 41 the positive listener aborts, while the negative listener
			// carries the offered action.
			dialog.setPositiveListener(abortBackupListener);
			dialog.setNegativeListener(autoBackupListener);
			dialog.setOnCancelListener(abortOnCancelListener);
			dialog.show();
			break;
		case 36: // upload failed, offer retry
			// Shown only when no request is in flight; otherwise nothing appears, since the old
			// dialog was already closed above.
			if (!netTask.isBusy()) {
				dialog = new ConfirmDialog(activity,
						context.getString(R.string.personal_upload_backup),
						dialogMessage, context.getString(R.string.common_cancel),
						context.getString(R.string.common_retry));
				dialog.setPositiveListener(abortBackupListener);
				dialog.setNegativeListener(retryListener);
				dialog.show();
			}
			break;
		case 41: // first backup prompt
			dialog = new ConfirmDialog(activity, context.getString(R.string.common_scan_information), context.getString(R.string.contact_start_first_backup),
					context.getString(R.string.common_cancel), context.getString(R.string.common_ok));
			dialog.setPositiveListener(abortBackupListener);
			dialog.setNegativeListener(startBackupListener);
			dialog.setOnCancelListener(abortOnCancelListener);
			dialog.show();
			break;

		default:
			dismissDialog();
			break;
		}
	}

	@Override
	public void onTransferStarted(int requestID, long sent) {
		// The sent byte count goes to the handler as arg1 of message 8.
		AppHelper.sendMessageWhatArg(handler,
				8, (int) sent);
	}

	@Override
	public void onTransferProgress(int requestID, long sent, long total) {
		// A total of 0 is replaced by 1 so the division cannot fail. Example: 512 of 1024 bytes
		// gives 50, then 50 / 5 + 80 = 90; a finished upload gives 100.
		int progress = (int) (sent * 100 / (total == 0 ? 1 : total));
		// upload covers the 80..100 range of the overall progress
		int progressNew = progress / 5 + 80;
		AppHelper.sendMessageWhatArg(handler,
				9, progressNew);
	}

	/**
	 * 30 zips the export on a new thread before uploading, while 33 uploads at once. Both
	 * name the file vcfFilePath + "_final". An unknown code is reported as a failure that includes
	 * the code.
	 */
	public void handleAction(Message msg) {
		switch (msg.arg1) {
		// 27 and 34 carry their error text in msg.obj, and both end in showError's dialog type 27.
		case 27:
			showError((String) msg.obj);
			break;
		case 30:
			// arg2 holds the exported contact count.
			contactCount = msg.arg2;
			uploadFileName = vcfFilePath + "_final";
			// Runs on its own thread so the handler's thread is not blocked meanwhile.
			Thread newThread = new Thread(new ZipBackupRunnable(this));
			newThread.start();
			break;
		case 33:
			contactCount = msg.arg2;
			uploadFileName = vcfFilePath + "_final";
			// Any exception while building or sending the request becomes a file-creation error
			// dialog instead of leaving the handler.
			try {
				uploadContacts();
			} catch (Exception e) {
				showError(context.getString(R.string.create_file_error));
			}
			break;
		case 34:
			showError((String) msg.obj);
			break;
		case 38: // cancelled by the user
			if (netTask != null) {
				netTask.cancel();
			}
			// abortBackup's message 12 with arg1 38 ends here, so an abort finishes through the
			// handler.
			finishBackup();
			break;
		case 42: // retry upload
			try {
				uploadContacts();
			} catch (Exception e) {
				showError(context.getString(R.string.create_file_error));
			}
			break;
		default:
			if (netTask != null) {
				netTask.cancel();
			}
			// Example: an unhandled code 5 puts 5 into the failure text and shows dialog type 20.
			dialogMessage = context.getString(R.string.vcard_backup_failed, msg.arg1);
			sendDialogType(20);
			AppHelper.sendMessageWhat(handler, 14);
		}
	}

	/**
	 * Same cleanup as abortBackup, but it sends no handler message and leaves any dialog open.
	 */
	public void release() {
		AppHelper.startWatchingContacts(context);
		if (netTask != null) {
			netTask.cancel();
		}
		if (contactLoader != null) {
			contactLoader.cancel();
			contactLoader = null;
		}
	}

	public void abortBackup() {
		AppHelper.startWatchingContacts(context);
		if (netTask != null) {
			netTask.cancel();
		}

		if (contactLoader != null) {
			contactLoader.cancel();
			contactLoader = null;
		}

		// While the activity is in backup state, the handler routes this back into handleAction
		// case 38, which calls finishBackup.
		Message msg = new Message();
		msg.what = 12;
		msg.arg1 = 38;
		handler.sendMessage(msg);
		if (dialog != null) {
			dialog.cancel();
		}
	}

	@Override
	public void onUploadComplete(int requestID, int returnCode) {
		// The request is cancelled before any branch runs, whatever the return code.
		netTask.cancel();
		// 10 counts as success, 8 offers a retry, and any other code becomes a generic error.
		if (returnCode == 10) {
			settings.putString(EnumContact.contacts_network_num,
					Integer.toString(contactCount));
			settings.putString(EnumContact.contacts_backup_time,
					ContactUtils.currentTimestamp());
			settings.putBoolean(EnumContact.contactChanged, false);

			// remind again in one week
			Calendar next_exec_date = Calendar.getInstance();
			settings.putLong(EnumContact.next_remind_time,
					next_exec_date.getTimeInMillis() + DateUtils.WEEK_IN_MILLIS);

			EventTracker eventTracker = EventTracker.getInstance(context);
			eventTracker.logEvent(4);

			dialogMessage = context.getString(R.string.contact_backup_success, contactCount);
			ContactMainActivity.backedUp = true;
			sendDialogType(30);
			AppHelper.sendMessageWhat(handler, 14);
		} else if (returnCode == 8) {
			dialogMessage = context.getString(R.string.upload_failed);
			sendDialogType(36);
			AppHelper.sendMessageWhat(handler, 14);
		} else {
			showError(context.getString(R.string.create_file_error));
		}
	}

	@Override
	public void onUploadFailed(int requestID, int returnCode, String message) {
		// Code 102 goes to continueAfterSignIn instead of an error dialog; any other code shows
		// the given message.
		if (returnCode != 102) {
			showError(message);
		} else {
			continueAfterSignIn();
		}
	}

	/**
	 * Same cleanup as abortBackup, but it ends with message 14 instead of routing through
	 * handleAction again, so it cannot loop into itself.
	 */
	public void finishBackup() {
		AppHelper.startWatchingContacts(context);
		if (netTask != null) {
			netTask.cancel();
		}

		if (contactLoader != null) {
			contactLoader.cancel();
			contactLoader = null;
		}

		if (dialog != null) {
			dialog.cancel();
		}
		AppHelper.sendMessageWhat(handler, 14);
	}
}
