/*
 * Checks the crash report flow: an uncaught exception on the main thread after startup must start
 * ErrorReportActivity with a log file holding the exception, its OK button must send that log
 * through a system chooser, and its cancel button must delete the log. Both buttons must finish
 * the activity.
 */
package com.jallaren.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

	@Test
	public void uncaughtExceptionOpensReportAndSendsTheLog() throws Exception {
		StartupTest.launch();
		Thread ui = Thread.currentThread();
		// Called directly rather than by throwing, so the test thread goes on to inspect what the
		// handler started.
		ui.getUncaughtExceptionHandler().uncaughtException(ui, new IllegalStateException("boom"));
		Application app = RuntimeEnvironment.getApplication();
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(ErrorReportActivity.class.getName(), report.getComponent().getClassName());
		ErrorReportActivity activity = Robolectric.buildActivity(ErrorReportActivity.class, report).setup().get();
		File log = new File(activity.getIntent().getStringExtra("file_name"));
		// The \A delimiter makes Scanner return the whole file as one token.
		assertTrue(new Scanner(log).useDelimiter("\\A").next().contains("IllegalStateException: boom"));

		// Without Gmail only the system's chooser (of the mail apps that answer mailto:) resolves.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, whose EXTRA_STREAM must point at the same log file.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterDropsTheLog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No crash is needed here: the file_name extra alone tells the activity which log to drop.
		File log = new File(app.getFilesDir(), "later.log");
		assertTrue(log.createNewFile());
		Intent report = new Intent(app, ErrorReportActivity.class).putExtra("file_name", log.getPath());
		ErrorReportActivity activity = Robolectric.buildActivity(ErrorReportActivity.class, report).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel).performClick();
		assertFalse(log.exists());
		assertTrue(activity.isFinishing());
	}
}
