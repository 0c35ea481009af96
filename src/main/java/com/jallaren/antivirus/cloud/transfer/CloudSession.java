/*
 * Drives one cloud request across three threads. The build task fills packetData, and the
 * handler's looper receives 1100 and starts exchange on a new thread. exchange swaps the reply
 * bytes into packetData and runs CloudResponseTask on that same thread. Messages 1101 (parsed
 * result) and 1102 (error code) then reach the listener on the handler's looper. isRunning and
 * call are shared across these threads: stop() clears the flag and cancels the connection, and
 * each stage checks the flag before handing on.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.jallaren.android.nqhttp.HttpCall;
import com.jallaren.android.nqhttp.HttpListener;
import com.jallaren.antivirus.cloud.model.review.ReviewRecord;
import com.jallaren.antivirus.cloud.request.CloudResponse;
import com.jallaren.antivirus.cloud.view.CloudResultListener;
import com.jallaren.antivirus.common.AppConfig;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One request to the cloud server. start() builds the packet on a worker thread (the Cloud*Task
 * of the command), the handler (message 1100) POSTs it to AppConfig.CLOUD_SERVER_URL on another
 * worker thread, CloudResponseTask reads the reply there, and the handler (1101, or 1102 on
 * failure) tells the CloudResultListener on the looper of the handler given to start().
 * Commands: 16 scan of the setItems list, 32 protected-app report.
 */
public class CloudSession implements Handler.Callback, HttpListener {

	/** The app that the rate, review, library and apk requests are about. */
	public static ReviewRecord currentApk;

	final Context context;
	/**
	 * Created in start(), and every message is posted through it, so start() must run before any
	 * task or notifyError.
	 */
	Handler handler;
	int command;
	/**
	 * Volatile because worker threads read it while the looper thread and cancel() write it.
	 */
	public volatile boolean isRunning;
	/**
	 * Holds the request packet until exchange, then the reply bytes; finishTask clears it.
	 */
	byte[] packetData;
	/**
	 * Read by message 1101 through response.getResult(), so it must be set before 1101 is posted.
	 */
	CloudResponse response;
	/** The ApkInfo list of a scan request (setItems), whose verdicts the reply fills in. */
	ArrayList items;
	private CloudResultListener resultListener;
	/**
	 * Volatile so that stop() on another thread sees the connection that exchange opened.
	 */
	private volatile HttpCall call;

	private CloudSession(Context context) {
		this.context = context.getApplicationContext();
	}

	public static CloudSession create(Context context) {
		return new CloudSession(context);
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * Sends the request of the command. The listener (may be null) is called on the looper of
	 * handler, or on the main looper when handler is null.
	 */
	public void start(CloudResultListener l, int command, Handler h) {
		resultListener = l;
		this.command = command;
		// Callbacks go to this looper, and with h null they run on the main thread.
		handler = new Handler(h != null ? h.getLooper() : Looper.getMainLooper(), this);
		// Set before the thread starts, because getRequestParams throws once the flag is false.
		isRunning = true;
		// Only command 32 builds with CloudProtectionTask; every other command goes to
		// CloudRequestTask.
		new Thread(command == 32 ? new CloudProtectionTask(this) : new CloudRequestTask(this)).start();
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == 1100) {
			// A 1100 that was posted before a stop is ignored here.
			if (!isRunning) {
				return true;
			}
			// A build that failed or was cancelled can leave null here, which is reported as error
			// 1.
			if (packetData == null) {
				stop();
				notifyError(1);
				return true;
			}
			// The POST runs off the looper thread, which only receives messages.
			new Thread(new Runnable() {
				public void run() {
					exchange();
				}
			}).start();
		} else if (msg.what == 1101) {
			isRunning = false;
			if (resultListener != null) {
				// The listener gets the server's result code, for example 1000 when the request
				// was handled, or 0 if the reply had none.
				resultListener.onCloudResult(response.getResult());
			}
		} else if (msg.what == 1102) {
			if (resultListener != null) {
				resultListener.onCloudError(msg.arg1);
			}
		}
		return true;
	}

	/** POSTs packetData, puts the reply in its place and lets CloudResponseTask read it. */
	private void exchange() {
		HttpCall call = new HttpCall(this);
		this.call = call;
		// run returns 0 on success; any other code is logged and ends the session with error 2.
		int code = call.run(AppConfig.CLOUD_SERVER_URL, new ByteArrayInputStream(packetData), packetData.length, null);
		if (code != 0) {
			LogUtil.logDebug("cloud", "exchange failed: " + code);
			// After cancel() the flag is already false, so a cancelled call reports no error.
			if (isRunning) {
				stop();
				notifyError(2);
			}
			finishTask();
			return;
		}
		// The reply replaces the request bytes, and CloudResponseTask reads it from packetData.
		packetData = call.getBody();
		// Runs on this same worker thread rather than on a new one.
		new CloudResponseTask(this).run();
	}

	// HttpCall's progress is not shown; exchange takes the result from run.
	public void onResponse(int code, byte[] body) {
	}

	public void onContentLength(long length) {
	}

	public void onSent(long size) {
	}

	public void onReceived(long size) {
	}

	/**
	 * Device values of the request's MobileInfo and ClientInfo; throws when the session was
	 * stopped, so a task builds no packet for it.
	 */
	ContentValues getRequestParams() throws OperationCanceledException {
		if (!isRunning) {
			throw new OperationCanceledException();
		}
		ContentValues values = new ContentValues();
		values.put("IMEI", AppHelper.getImei(context));
		values.put("IMSI", AppHelper.getSubscriberIdOrDefault(context));
		// Root is judged only by whether an su file exists; see hasRootAccess.
		values.put("isRootPower", Boolean.valueOf(hasRootAccess()));
		// Reads the install-from-unknown-sources setting; when it is unset it counts as 0, meaning
		// not allowed.
		values.put("isAllowInstallOther", Boolean.valueOf(Settings.Secure.getInt(
				context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1));
		return values;
	}

	/** Stops the session: no further step runs and an open connection is closed. */
	void stop() {
		// The flag is cleared before the cancel, so threads woken by the cancel already see the
		// stop.
		isRunning = false;
		// Copied to a local because finishTask may set the field to null on another thread.
		HttpCall call = this.call;
		if (call != null) {
			call.cancel();
		}
	}

	/** Stops the session without telling the listener anything more. */
	public void cancel() {
		// Cleared first, so 1101 or 1102 messages already queued reach no listener.
		resultListener = null;
		stop();
	}

	/** The reply could not be read. */
	void notifyError() {
		notifyError(3);
	}

	private void notifyError(int errorCode) {
		// The error code travels in arg1, which handleMessage passes to onCloudError.
		handler.sendMessage(handler.obtainMessage(1102, errorCode, 0));
	}

	/** The worker is done: the packet and the connection are released. */
	void finishTask() {
		packetData = null;
		call = null;
	}

	/** The file's last-modified time in milliseconds, as text; "0" for a missing file. */
	public static String getFileTime(String path) {
		return String.valueOf(new File(path).lastModified());
	}

	/** True when an su binary is present, so commands can run as root. */
	public static boolean hasRootAccess() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (int i = 0; i < paths.length; i++) {
			if (new File(paths[i]).exists()) {
				return true;
			}
		}
		return false;
	}

	/** The file's bytes, or null when it is missing or unreadable. */
	public static byte[] readFileBytes(String path) {
		// Directories and missing paths both return null before any read.
		if (!new File(path).isFile()) {
			return null;
		}
		try {
			return FileUtil.readBytes(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes data to path, replacing the file; null data writes nothing. */
	public static void saveFile(String path, byte[] data) {
		if (data == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Opened without append, so an existing file is truncated.
			out = new FileOutputStream(path);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The signing certificate of an apk: the first META-INF entry whose name ends with suffix
	 * (e.g. ".RSA", any case), or null.
	 */
	public static byte[] extractCertBytes(String apkPath, String suffix) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Both sides are upper-cased, so "META-INF/cert.rsa" matches the suffix ".RSA".
				String name = entry.getName().toUpperCase();
				if (name.startsWith("META-INF/") && name.endsWith(suffix.toUpperCase())) {
					InputStream in = zip.getInputStream(entry);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					FileUtil.copy(in, data);
					in.close();
					// Returns the first match in zip order; the finally block still closes the
					// zip.
					return data.toByteArray();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Adds the upload list to files/upload_info.txt, one ApkInfo a line:
	 * package###path###size###page###sha1.
	 */
	public static void saveUploadList(ArrayList list, Context context) throws IOException {
		// Opened in append mode, so entries build up across replies; readUpload checks this file
		// to skip packages already listed.
		Writer writer = new OutputStreamWriter(new FileOutputStream(context.getFilesDir()
				+ "/upload_info.txt", true), "utf-8");
		try {
			for (int i = 0; i < list.size(); i++) {
				ApkInfo info = (ApkInfo) list.get(i);
				// Example line: com.a###/data/app/a.apk###1024###1/2### followed by 40 hex
				// characters.
				writer.write(info.getPkgName() + "###" + info.getInstallPath() + "###"
						+ info.getSize() + "###" + info.getPage() + "###" + info.getSha1() + "\n");
			}
		} finally {
			writer.close();
		}
	}
}
