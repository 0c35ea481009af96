/*
 * Adapts AsyncTask to an AsyncCallback: each AsyncTask step forwards to the matching callback
 * method with the task's id. An optional android.app.ProgressDialog spinner is shown and dismissed
 * around the work.
 */
package com.jallaren.antivirus.util.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Runs an AsyncCallback in the background. With a title, a spinner dialog shows that title
 * while the work runs; cancelling the dialog cancels the task. Without a title nothing is shown.
 */
public class ProgressTask extends AsyncTask<Object, Void, Object> {

	/** Each task gets its own id, passed to every callback method. */
	private static int nextId = 0;

	private final Context context;
	private final String title;
	private final AsyncCallback callback;
	private final int id;
	private ProgressDialog dialog;

	public ProgressTask(Context context, String title, AsyncCallback callback) {
		this.context = context;
		this.title = title;
		this.callback = callback;
		// Ids count up from 0 in construction order, across all tasks in the process.
		this.id = nextId++;
	}

	@Override
	protected void onPreExecute() {
		// A null title means no dialog, so the user cannot cancel and this class never calls
		// callback.onCancelled.
		if (title != null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(title);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					// The callback hears of the cancel at once; the background work runs to its end
					// but its result is dropped.
					cancel(false);
					callback.onCancelled(id);
				}
			});
			dialog.show();
		}
		callback.onPreExecute(id);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callback.doInBackground(id, params);
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissDialog();
		callback.onPostExecute(id, result);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancel, so the callback never gets a
		// result in that case.
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared so a second call finds nothing to dismiss.
		dialog = null;
	}
}
