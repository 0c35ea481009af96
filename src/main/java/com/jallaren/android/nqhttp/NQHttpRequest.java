/*
 * Each sendRequest starts a thread that runs a GetTask, which is also the HttpCall's listener.
 * GetTask reposts every report through a Handler on the main looper, so the HttpResponseListener
 * gets onStart, onProgress, onResponse and onFinish on the main thread, in the order they were
 * posted.
 */
package com.jallaren.android.nqhttp;

import android.content.Context;
import android.os.Handler;

/**
 * A GET on a thread of its own, reported to an HttpResponseListener on the main thread.
 */
public class NQHttpRequest {
	private final HttpResponseListener listener;
	private final Handler handler;

	public NQHttpRequest(Context context, HttpResponseListener listener) {
		this.listener = listener;
		handler = new Handler(context.getMainLooper());
	}

	public void sendRequest(String url) {
		new Thread(new GetTask(url)).start();
	}

	private class GetTask implements Runnable, HttpListener {
		private final String url;

		GetTask(String url) {
			this.url = url;
		}

		public void run() {
			long start = System.currentTimeMillis();
			HttpCall call = new HttpCall(this);
			int code = call.run(url, null, 0, null);
			// onResponse is posted only for a 2xx result; failures and other statuses reach the
			// listener only through onFinish.
			if (code == 0) {
				onResponse(code, call.getBody());
			}
			// time spans the whole exchange on the worker thread, measured with the wall clock.
			final long time = System.currentTimeMillis() - start;
			handler.post(new Runnable() {
				public void run() {
					listener.onFinish(time);
				}
			});
		}

		public void onResponse(final int code, final byte[] body) {
			handler.post(new Runnable() {
				public void run() {
					listener.onResponse(code, body);
				}
			});
		}

		public void onContentLength(final long length) {
			handler.post(new Runnable() {
				public void run() {
					listener.onStart(length);
				}
			});
		}

		/**
		 * A GET sends no body, so there is nothing to report.
		 */
		public void onSent(long size) {
		}

		public void onReceived(final long size) {
			handler.post(new Runnable() {
				public void run() {
					listener.onProgress(size);
				}
			});
		}
	}
}
