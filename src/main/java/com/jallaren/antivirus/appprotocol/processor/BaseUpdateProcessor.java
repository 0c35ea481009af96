/*
 * Base for the update processors. start hands the request to a new thread, which calls dispatch
 * and so runs the inherited start off the caller's thread. Before each command, a non-background
 * processor with a live activity posts an ErrorNotifyTask to the UI thread.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.appprotocol.HttpTransaction;

public class BaseUpdateProcessor extends BaseProcessor {
	/** Downloads files for LocalAvDbUpdateProcessor and WhiteListDownloadProcessor: the base class's transaction. */
	protected HttpTransaction downloader = connection;

	public BaseUpdateProcessor(BaseActivity activity, Context context) {
		super(activity, context);
	}

	public BaseUpdateProcessor(BaseActivity activity, Context context, boolean background) {
		super(activity, context, background);
	}

	/**
	 * Runs the base start on the calling thread. start here only spawns a thread that calls back
	 * into this method.
	 */
	final void dispatch(int command, boolean background, int clientScene) {
		super.start(command, background, clientScene);
	}

	/**
	 * With enabled false, the first call shows nothing and sets enabled, so only the next call
	 * shows the dialog.
	 */
	protected void showRetryMessage(int errorCode) {
		if (enabled) {

			activity.showRetryDialog(context.getString(R.string.error_svr_server_maintenance),
					context.getString(R.string.btn_retry));
		}
		
		else
		{
			enabled = true;
		}
	}

	@Override
	public void start(final int command, final boolean background, final int clientScene) {
				// Each call makes its own thread, so two calls run two requests at once.
				final Thread thread = new Thread(new AsyncProcessorTask(this,command, background, clientScene));
				thread.start();
			}

	@Override
	protected void onCommand(int command) {
		
	}

	@Override
	protected void beginCommand(int command) {
		onCommand(command);
		
		// onCommand runs first, on the request thread; the retry task goes to the UI only while
		// the activity is not finishing.
		if (!background && null != activity && !activity.isFinishing()) {
			activity.runOnUiThread(new ErrorNotifyTask(this, command));
		}
	}

	
}
