/*
 * Screens inherit this lifecycle bookkeeping and the hooks it calls: onStart and onStop forward to
 * onSessionStart and onSessionEnd, and a locale change calls onLocaleChanged. Protocol processors
 * call its public methods, and those that may run off the main thread post their UI work with
 * runOnUiThread. pendingTask ties the wait dialog, the retry prompt, displayAppMessage and the
 * cancel in onDestroy to the processor that registered last. The empty methods are for subclasses
 * to override.
 */
package com.jallaren.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.appprotocol.MessageInfo;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.appprotocol.processor.BaseProcessor;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.ui.dialog.LoadingDialog;
import com.jallaren.antivirus.ui.dialog.ProgressDialog;

import java.util.Locale;

/**
 * Base of the app's screens. It tracks whether the screen is alive and in front, and serves the
 * protocol processors that run for it: a wait dialog while a request runs, a progress dialog
 * while a download runs, the server's messages, the retry prompt and the result callbacks.
 */
public class BaseActivity extends Activity {
	/** The screen itself, for the code that needs a Context. */
	public Context context = this;

	/** True from onCreate until onDestroy. */
	public boolean isActive = false;

	/** True from onResume until onPause. */
	public boolean isResumed = false;

	/** The request that this screen's dialogs wait for: the processor registered last. */
	public BaseProcessor pendingTask = null;

	/** Which server messages displayAppMessage shows; 0 = the text messages of the reply. */
	public int messageType = 0;

	/** Retries from the retry prompt since the last successful command. */
	public int retryCount = 0;

	/**
	 * One listener per screen, made once and set on the back view each time a layout is set.
	 */
	private final View.OnClickListener clickListener = new BaseActivityClickListener(this);
	/**
	 * Both dialogs are made lazily on first need and reused afterwards.
	 */
	private LoadingDialog loadingDialog = null;
	private ProgressDialog progressDialog = null;
	/**
	 * The locale at creation; onConfigurationChanged compares against it so onLocaleChanged fires
	 * only on a real change.
	 */
	private Locale locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		locale = getResources().getConfiguration().locale;
	}

	/**
	 * A view with id "back" in the layout goes back through onViewClicked. A listener that the
	 * screen sets on it afterwards replaces this one.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(clickListener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		onSessionStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so anything running during the pause already sees the
		// screen as not in front.
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		onSessionEnd();
		super.onStop();
	}

	/**
	 * A request still running is cancelled so that its callbacks do not reach a dead screen.
	 */
	@Override
	protected void onDestroy() {
		isActive = false;
		// The cancel comes before the dialogs close and the screen is torn down. Clearing
		// pendingTask keeps displayAppMessage and the retry prompt from reaching the old
		// processor.
		if (pendingTask != null) {
			pendingTask.cancelRequest();
			pendingTask = null;
		}
		hideLoading();
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A null locale, or one equal to the stored one, is ignored, so other configuration
		// changes do not reload texts.
		if (newConfig.locale != null && !newConfig.locale.equals(locale)) {
			locale = newConfig.locale;
			onLocaleChanged();
		}
	}

	/** Called when the screen becomes visible. */
	public void onSessionStart() {
	}

	/** Called when the screen is no longer visible. */
	public void onSessionEnd() {
	}

	/** Called when the language changes while the screen lives; screens reload their texts. */
	public void onLocaleChanged() {
	}

	/** Asks the user to confirm what type names; screens that have such a dialog show it. */
	public void showConfirmDialog(int type) {
	}

	/** Clicks on the views that BaseActivityClickListener serves go back. */
	void onViewClicked() {
		onBack();
	}

	/** Back from the screen's own back view. */
	protected void onBack() {
		handleBackPressed();
	}

	protected void handleBackPressed() {
		finish();
	}

	public boolean isInForeground() {
		return isResumed;
	}

	/** Shows a short message; any thread may call it. */
	public void showMessage(final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Processors register here when they are made for this screen. The new one becomes the
	 * pending request and the wait dialog is shown while the screen is in front.
	 */
	public void addProcessor(BaseProcessor processor) {
		// This replaces any earlier pending processor; the old one is no longer the one that the
		// dialogs, the retry prompt or onDestroy cancel.
		pendingTask = processor;
		runOnUiThread(new Runnable() {
			public void run() {
				showLoading();
			}
		});
	}

	private void showLoading() {
		// A screen in the background or finishing shows no wait dialog, but the request still
		// runs.
		if (!isResumed || isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(getString(R.string.label_wait));
			loadingDialog.setCancelable(true);
			// Backing out of the wait dialog cancels the pending request through
			// WaitingDialogCancelListener.
			loadingDialog.setOnCancelListener(new WaitingDialogCancelListener(this));
			loadingDialog.setOnKeyListener(new DialogKeyListener(this));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** The user gave up waiting: the pending request is cancelled. */
	void cancelWaiting() {
		if (pendingTask != null) {
			pendingTask.cancelRequest();
		}
	}

	/** Dialog.dismiss may be called from any thread; the processors call these from theirs. */
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** A download is over: its progress and the wait for it end. */
	public void dismissProgress() {
		hideProgress();
		hideLoading();
	}

	/**
	 * Shows how much of a download has arrived, opening the progress dialog on the first call.
	 * type tells which download reports (1 = whitelist); the dialog shows each the same way.
	 */
	public void updateProgress(long loaded, long total, int type) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.getTitleView().setText(R.string.app_name);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogCancelListener(this));
			progressDialog.setOnKeyListener(new DialogKeyListener(this));
		}
		// A total of 0 or less (length unknown) shows 0%. Example: loaded 512000 of 2048000 gives
		// 512000 * 100 / 2048000 = 25, shown as 25%.
		int percent = 0;
		if (total > 0) {
			percent = (int) (loaded * 100 / total);
		}
		progressDialog.getProgressBar().setMax(100);
		progressDialog.getProgressBar().setProgress(percent);
		progressDialog.getProgressText().setText(percent + "%");
		progressDialog.getMessageView().setText(Formatter.formatFileSize(this, loaded) + "/"
				+ Formatter.formatFileSize(this, total));
		// Once a download reports progress, the progress dialog takes the place of the wait
		// dialog.
		hideLoading();
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Shows the text messages of the pending request's reply. The reply's state is not needed
	 * afterwards, so the processor may always reset it (true).
	 */
	public boolean displayAppMessage() {
		BaseProcessor processor = pendingTask;
		// Any other messageType, or no pending processor, skips the messages but still returns
		// true.
		if (messageType != 0 || processor == null) {
			return true;
		}
		AppValue value = processor.getAppValue();
		if (value == null || value.messages == null || value.messages.isEmpty()) {
			return true;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < value.messages.size(); i++) {
			MessageInfo info = value.messages.get(i);
			// Empty texts are skipped and the rest are joined with newlines: messages "A", "" and
			// "B" become "A" and "B" on two lines.
			if (info.text != null && info.text.length() > 0) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(info.text);
			}
		}
		if (text.length() > 0) {
			final String message = text.toString();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		}
		return true;
	}

	/**
	 * Offers to send the pending request again. Each retry is counted; a successful command
	 * clears the count.
	 */
	public void showRetryDialog(String message, String retryText) {
		// A finishing screen shows no prompt.
		if (isFinishing()) {
			return;
		}
		final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.app_name), message, retryText);
		dialog.setPositiveListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// pendingTask is read when the button is pressed, not when the prompt opened, so a
				// processor that registered in between is the one retried.
				BaseProcessor processor = pendingTask;
				if (processor != null) {
					retryCount++;
					// The old request is cancelled first, then chainProcessor is given the same
					// command and clientScene.
					processor.cancelRequest();
					ProtocolStarter.chainProcessor(processor, BaseActivity.this, getApplicationContext(),
							processor.command, false, processor.clientScene);
				}
			}
		});
		dialog.show();
	}

	/** Result of a protocol command (1 = failed); screens that run commands override it. */
	public void onCommandResult(int result) {
	}

	/** Update results; the screen that runs a database update overrides these. */
	public void onNoUpdateNeeded() {
	}

	public void onUpdateFailed() {
	}

	public void onLocalUpdateFinished() {
	}

	/** The security report's virus scan has ended. */
	public void onScanFinished() {
	}
}
