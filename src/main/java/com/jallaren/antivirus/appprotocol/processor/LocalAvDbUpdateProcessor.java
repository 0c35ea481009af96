/*
 * Downloads the virus database file named by setFileName into the app's private files, then
 * installs it on a LocalAvDbUpdateThread, which reports through the main-looper handler.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallaren.antivirus.BaseActivity;

import java.io.IOException;

public class LocalAvDbUpdateProcessor extends BaseUpdateProcessor {
	protected String fileName;
	protected String version;
	protected Handler handler = new LocalAvDbHandler(this, Looper.getMainLooper());

	public LocalAvDbUpdateProcessor(BaseActivity activity, Context context) {
		// Always built as a background processor, so beginCommand posts no retry task.
		super(activity, context, true);
	}

	private void installDownload() {
		LocalAvDbUpdateThread thread = new LocalAvDbUpdateThread(this);
		thread.start();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	protected void connect(String url, byte[] content, boolean repeated) throws IOException {
		// setFileName must run before connect; the path is resolved in the app's private files
		// directory.
		String path = context.getFileStreamPath(fileName).getCanonicalPath();

		downloader.download(url, content, path);
	}

	@Override
	protected void processResponse(byte[] response) {
		if (null != activity)
			activity.dismissProgress();

		installDownload();
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
