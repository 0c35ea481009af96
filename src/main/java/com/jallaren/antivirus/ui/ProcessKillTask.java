/*
 * Lets a screen end a batch of processes without blocking the UI. The constructor snapshots the
 * list, onPreExecute sizes and shows the bar, and the worker loop ends each process and publishes
 * it. The UI-thread callbacks then advance the bar and call onItemKilled. Subclasses override
 * onItemKilled to update their own views.
 */
package com.jallaren.antivirus.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.AppProcessInfo;

import java.util.ArrayList;

/**
 * Ends the given processes one by one on a worker thread (AppHelper.killOrRestartProcess, which
 * asks the ActivityManager to kill the package's background processes). The bar counts them,
 * onItemKilled reports each one on the UI thread, and message 1 goes to handler at the end.
 */
public class ProcessKillTask extends AsyncTask<Void, AppProcessInfo, Void> {
	protected final Context context;
	private final ArrayList items;
	private final ProgressBar progressBar;
	private final Handler handler;

	/**
	 * The list is copied, so the caller may change its own list while the task runs.
	 */
	public ProcessKillTask(Context context, ArrayList items, ProgressBar progressBar, Handler handler) {
		this.context = context;
		// A shallow copy: later adds or removals in the caller's list do not change what is ended,
		// but the AppProcessInfo objects themselves are shared.
		this.items = new ArrayList(items);
		this.progressBar = progressBar;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			// The max is the item count, so five processes fill the bar after five steps; an empty
			// list gives max 0 and the loop does nothing.
			progressBar.setMax(items.size());
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < items.size(); i++) {
			AppProcessInfo info = (AppProcessInfo) items.get(i);
			AppHelper.killOrRestartProcess(context, info, false);
			publishProgress(info);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(AppProcessInfo... killed) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(killed.length);
		}
		for (int i = 0; i < killed.length; i++) {
			onItemKilled(killed[i]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/** Runs on the UI thread after each process has been ended. */
	protected void onItemKilled(AppProcessInfo info) {
	}
}
