/*
 * Shows a prompt offering to send a saved error report file, whose path arrives in the launching
 * intent's "file_name" extra. On creation it records its own process id in preferences, then
 * either opens a confirm dialog or finishes at once when no file was passed. Sending goes through
 * a fallback chain: an explicit compose screen in the mail package, then a second compose class in
 * that same package, then a system chooser for a mailto intent, and finally a toast when none can
 * be started. All of these routes attach the same report file and build the same subject line.
 */
package com.jallaren.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;
import android.widget.Toast;

import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppInfo;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;

import java.io.File;

/**
 * 错误报告
 * */

public class ErrorReportActivity extends Activity {

	private Context appContext;
	/**
	 * Null until onCreate reads the intent extra, so the send and delete helpers rely on onCreate
	 * having run first.
	 */
	private String reportFile; // save filename that will be sent to author.


	/**
	 * Any failure while deleting is only printed; the caller gets no sign that the file is still
	 * there.
	 */
	final void deleteReportFile() {
		try {
			File file = new File(reportFile);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the pid under a single preference key, so each call replaces the id saved before it.
	 */
	public static void saveErrorReportId(Context appContext, int pid) {
		NQSPFManager.getInstance(appContext).jallarenPrefs.putInt(EnumJallaRen.Pref_error_report_id, pid);
	}

	/**
	 * The parameter is a compose activity class name inside the fixed mail package. startActivity
	 * throws when that component can't be resolved, and sendReportWithFallback relies on that
	 * exception to move on to the next route.
	 */
	private void sendReportByEmail(String activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Pins the intent to one exact component, so no other app can take it.
		intent.setClassName("com.google.android.gm", activity);
		intent.setType("application/octet-stream");
		Uri uri = Uri.fromFile(new File(reportFile));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "reports@mail.example" });
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The subject packs the app version name, the OS release, the device model and the account
		// name into one formatted string.
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.error_feedback_gmail_title, AppInfo.VERSION_NAME,
				android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, AccountUtils.getAccountName(appContext)));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.error_feedback_gmail_desc));
		startActivity(intent);
	}

	/**
	 * The dialog has separate positive, negative and cancel listeners, and each is given both this
	 * activity and the dialog.
	 */
	private void showReportDialog() {
		ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.more_app_name),
				getString(R.string.error_report_dialog_desc), getString(R.string.error_report_dialog_button),
				getString(R.string.traffic_adjust_succeed_setting_later));
		dlg.setPositiveListener(new ErrorReportPositiveListener(this, dlg));
		dlg.setNegativeListener(new ErrorReportNegativeListener(this, dlg));
		dlg.setOnCancelListener(new ErrorReportCancelListener(this, dlg));
		dlg.show();
	}

	/**
	 * Each later route runs only when the one before it threw. For example, if neither compose
	 * class exists, the chooser is shown; if even that throws, the user gets a toast.
	 */
	final void sendReportWithFallback() {
		try {
			sendReportByEmail("com.google.android.gm.ComposeActivityGmail");
		} catch (Exception e1) {
			try {
				sendReportByEmail("com.android.mail.compose.ComposeActivity");
			} catch (Exception e2) {
				try {
					shareReport(this);
				} catch (Exception e) {
					Toast.makeText(appContext, R.string.noemailfound, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Uses the context argument for the account name and for starting the chooser, but takes
	 * strings from this activity. The chooser lists the apps that can handle a mailto address.
	 */
	public void shareReport(Context context) {

		String title = getString(R.string.error_feedback_gmail_title, AppInfo.VERSION_NAME, android.os.Build.VERSION.RELEASE,
				android.os.Build.MODEL, AccountUtils.getAccountName(context));
		String contentTitle = getString(R.string.feedback_choseemail_title);
		Uri uri = Uri.parse("mailto:reports@mail.example");

		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.error_feedback_gmail_desc));
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, title.toString());
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(reportFile)));

		context.startActivity(Intent.createChooser(i, contentTitle));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = getApplicationContext();
		// The pid is saved before the file check, so it is recorded even when the activity
		// finishes right away.
		int pid = Process.myPid();
		LogUtil.logDebug("ErrorReportActivity", "error report pid:" + pid);
		saveErrorReportId(appContext, pid);

		reportFile = getIntent().getStringExtra("file_name");
		// A missing extra leaves nothing to send, so the activity closes without showing any UI.
		if (reportFile != null) {
			showReportDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
