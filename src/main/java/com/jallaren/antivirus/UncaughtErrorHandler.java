/*
 * Handles a crash by writing the trace to error_report.log in the app's external files directory.
 * It then starts ErrorReportActivity with that file's absolute path as the file_name extra, and
 * kills this process.
 */
package com.jallaren.antivirus;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the trace of an uncaught exception to a log file and opens ErrorReportActivity on it;
 * that screen runs in its own process, so this one is then ended.
 */
class UncaughtErrorHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;

	UncaughtErrorHandler(Context context) {
		// Only the application context is kept, so the handler does not hold on to the screen that
		// installed it.
		this.context = context.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File file = new File(context.getExternalFilesDir(null), "error_report.log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			ex.printStackTrace(writer);
			writer.close();
			Intent intent = new Intent(context, ErrorReportActivity.class);
			// NEW_TASK is needed because an application context, not an activity, starts the
			// screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("file_name", file.getAbsolutePath());
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every path, even when writing the file or starting the screen failed, so the
		// crashed process always ends here.
		Process.killProcess(Process.myPid());
	}
}
