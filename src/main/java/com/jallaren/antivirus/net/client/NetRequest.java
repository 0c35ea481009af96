/*
 * Runs one HTTP exchange per send call, each on a new thread. send builds the query URL from the
 * params, and transfer streams the upload file or the download file through HttpCall. report then
 * turns the response headers into a single callback on the main thread. The fields current, busy
 * and cancelled are volatile because the worker thread writes them while other threads read them
 * or call cancel. TransferListener, an inner class that shares the callback, forwards byte counts
 * while the call runs.
 */
package com.jallaren.antivirus.net.client;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallaren.android.nqhttp.HttpCall;
import com.jallaren.android.nqhttp.HttpListener;
import com.jallaren.antivirus.common.AppHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the contact server, on a thread of its own; its progress is reported to the
 * callback on that thread, its end on the main thread. It is a POST to the contact-server address
 * with "?Command=n" and every param except the file names as URL-encoded query values. Command
 * 901 sends the file named by UploadFileName as the body; 902 writes the reply body to the file
 * named by DownloadFileName. The server answers with
 * the header Result (10 = done), or with ErrorCode and ErrorMessage (URL-encoded) when it refuses.
 */
public class NetRequest {
	private final Context context;
	private final NetCallback callback;
	/**
	 * Set by the worker thread, so that cancel on another thread can stop the call in progress.
	 */
	private volatile HttpCall current;
	private volatile boolean busy = false;
	private volatile boolean cancelled = false;

	public NetRequest(Context context, NetCallback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	public void send(final int command, ContentValues params) {
		// The file names are read before the thread starts, and buildUrl leaves them out of the
		// query.
		final String uploadPath = params.getAsString("UploadFileName");
		final String downloadPath = params.getAsString("DownloadFileName");
		final String url = buildUrl(command, params);
		// Reset before the thread starts, so a cancel of an earlier request does not silence this
		// one.
		cancelled = false;
		busy = true;
		new Thread(new Runnable() {
			public void run() {
				transfer(command, url, uploadPath, downloadPath);
			}
		}).start();
	}

	/**
	 * Example: params Name="a b" and Id=null give "?Command=901&Name=a+b&Id=", since URLEncoder
	 * writes a space as + and a null value becomes an empty string. The order of the query values
	 * follows the ContentValues set and is not fixed.
	 */
	private String buildUrl(int command, ContentValues params) {
		StringBuilder url = new StringBuilder(AppHelper.getContactServerUrl(context));
		url.append("?Command=").append(command);
		for (Map.Entry<String, Object> entry : params.valueSet()) {
			String key = entry.getKey();
			if (key.equals("UploadFileName") || key.equals("DownloadFileName")) {
				continue;
			}
			url.append('&').append(encode(key)).append('=')
					.append(encode(entry.getValue() == null ? "" : entry.getValue().toString()));
		}
		return url.toString();
	}

	private void transfer(final int command, String url, String uploadPath, String downloadPath) {
		// The listener is told the direction, so it reports only the byte counts that match it.
		TransferListener listener = new TransferListener(command, downloadPath != null);
		final HttpCall call = new HttpCall(listener);
		current = call;
		int code = HttpCall.FAILED;
		InputStream in = null;
		OutputStream out = null;
		try {
			long length = 0;
			if (uploadPath != null) {
				File file = new File(uploadPath);
				length = file.length();
				// Set before the call runs, so that onSent reports progress against the file
				// length.
				listener.total = length;
				callback.onTransferStarted(command, length);
				in = new FileInputStream(file);
			} else {
				in = new ByteArrayInputStream(new byte[0]);
			}
			if (downloadPath != null) {
				out = new FileOutputStream(downloadPath);
			}
			// length stays 0 when there is no upload, matching the empty request body.
			code = call.run(url, in, length, out);
		} catch (IOException e) {
			// A missing upload file or an unwritable download path ends up here as FAILED, without
			// any call being made.
			code = HttpCall.FAILED;
		} finally {
			// The streams are closed before the download file is deleted or the result is
			// reported.
			close(in);
			close(out);
		}
		// Any nonzero code removes the download file, so no partial file is left behind.
		if (downloadPath != null && code != 0) {
			new File(downloadPath).delete();
		}
		// Over before the callback hears of it, so that isBusy is false there.
		busy = false;
		final int end = code;
		// The end is reported on the main thread: the callers show their dialogs from it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				report(command, end, call);
			}
		});
	}

	private void report(int command, int code, HttpCall call) {
		// Checked on the main thread when the posted task runs, so a cancel that comes after the
		// transfer ended still keeps the callback silent.
		if (cancelled) {
			return;
		}

		String error = call.getHeader("ErrorCode");
		String result = call.getHeader("Result");
		// ErrorCode takes precedence: it is reported even when the code is 0 and a Result header
		// is present.
		if (error != null) {
			callback.onUploadFailed(command, toInt(error, 0), decode(call.getHeader("ErrorMessage")));
		} else if (code == 0 && result != null) {
			// Example: Result "10" gives 10, and an unparsable Result such as "ok" gives 8. A
			// nonzero code or a missing Result also falls to the 8 below.
			callback.onUploadComplete(command, toInt(result, 8));
		} else {
			callback.onUploadComplete(command, 8);
		}
	}

	/** Ends the running request; the callback hears nothing more from it. */
	public void cancel() {
		cancelled = true;
		// Read once into a local, because the worker thread may assign current at the same time.
		HttpCall call = current;
		if (call != null) {
			call.cancel();
		}
	}

	public boolean isBusy() {
		return busy;
	}

	/** True from cancel until the next send. */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Trims first, so " 10 " parses as 10. Callers pass only headers that are not null.
	 */
	private static int toInt(String s, int defValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	private static String encode(String s) {
		try {
			// UTF-8 is always supported on the Java platform, so this exception is not expected.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		// A missing ErrorMessage header becomes an empty text.
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Close errors are printed and swallowed, so they never change the result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the exchange's progress into the callback's: the bytes sent of an upload, the bytes
	 * received of a download.
	 */
	private class TransferListener implements HttpListener {
		final int command;
		final boolean download;
		/**
		 * For an upload the total comes from transfer; for a download it comes from
		 * onContentLength.
		 */
		long total = 0;

		TransferListener(int command, boolean download) {
			this.command = command;
			this.download = download;
		}

		// HttpCall leaves the result to its caller (transfer).
		public void onResponse(int code, byte[] body) {
		}

		/**
		 * For a download, the length that the server reports starts the transfer in the callback.
		 * For an upload, transfer has already called onTransferStarted.
		 */
		public void onContentLength(long length) {
			if (download) {
				total = length;
				callback.onTransferStarted(command, length);
			}
		}

		public void onSent(long size) {
			if (!download) {
				callback.onTransferProgress(command, size, total);
			}
		}

		public void onReceived(long size) {
			if (download) {
				callback.onTransferProgress(command, size, total);
			}
		}
	}
}
