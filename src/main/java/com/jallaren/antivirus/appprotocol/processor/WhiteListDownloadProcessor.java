/*
 * Downloads the whitelist file given at construction from the configured whitelist server into
 * app-private storage, then installs it on a WhiteListUpdateThread. That thread posts its outcome
 * to the main-looper handler, which reports it to the UpdateCallback.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.LogUtil;

import java.io.IOException;

public class WhiteListDownloadProcessor extends BaseUpdateProcessor {
	final String fileName;
	final String version;
	UpdateCallback listener;
	
	/**
	 * Main looper, so listener callbacks run on the UI thread.
	 */
	Handler handler = new WhiteListDownloadHandler(this, Looper.getMainLooper());

	public WhiteListDownloadProcessor(BaseActivity activity, Context context,
			UpdateCallback listener, String fileName, String version) {
		super(activity, context);

		this.listener = listener;

		this.fileName = fileName;
		this.version = version;
	}

	@Override
	protected void onPrepare() {
		appValue.downloadWhiteListVersion = version;

		LogUtil.logDebug("avwhitedb", "download whitelist viersion : " + appValue.downloadWhiteListVersion);
	}

	@Override
	protected void showRetryMessage(int errorCode) {
		if (!activity.isFinishing()) {
		}
	}

	@Override
	protected void connect(String url, byte[] content, boolean repeated) throws IOException {
		String serverUrl = AppHelper.getWhitelistServerUrl(context);

		// An empty fileName returns without downloading. The url is replaced by the configured
		// server URL.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		
		String whiteListPath = context.getFileStreamPath(fileName).getCanonicalPath();

		downloader.download(serverUrl, content, whiteListPath);

		LogUtil.logDebug("avwhitedb","start download last version whitelist for : " + whiteListPath);
	}

	@Override
	protected void processResponse(byte[] response) {
		if (null != activity)
			activity.dismissProgress();

		// The install runs on its own thread after progress is dismissed; the listener hears the
		// result later.
		WhiteListUpdateThread thread = new WhiteListUpdateThread(this);
		thread.start();
	}

	@Override
	protected void onReceiveProgress(long length) {
		// Runs on each progress update during the download; without an activity the length is only
		// logged.
		LogUtil.logDebug("AVService", "Current download length is " + length);
		if (null != activity)
			activity.updateProgress(length, contentLength, 1);
	}

}
