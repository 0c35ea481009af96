/*
 * Supplies fixtures that the other scan tests reuse, the EICAR test text and an APK planted with
 * APK_MARK, and checks ScanEngine's results. A hit on the planted APK yields its virus name,
 * description and nickname; a missing file yields null and clears the description. A failed
 * database update leaves the engine not ready until refreshVirusDb loads the databases again.
 */
package com.jallaren.antivirus.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ScanEngine's reading of the engine's reply, on the shipped databases. */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {

	public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	public static final String APK_MARK = "JALLAREN-PAYMENT-APK-MARK";

	/** An APK whose classes.dex holds the mark, compressed only. */
	public static File plantApk(File file) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		for (int i = 0; i < 50; i++) {
			// Fifty lines, each carrying the mark, all inside one classes.dex entry.
			zip.write(("dex " + i + " " + APK_MARK + "\n").getBytes("UTF-8"));
		}
		zip.close();
		return file;
	}

	@Test
	public void readsTheReplyOfAHitAndOfAnUnreadableFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ScanEngine engine = ScanEngine.getInstance(context);
		assertTrue(engine.refreshVirusDb());
		File dir = context.getCacheDir();

		File apk = plantApk(new File(dir, "planted.apk"));
		assertEquals("Test.Payment.Apk", engine.scanFile(apk.getPath(), apk.getName(), "a.b", false, true));
		assertEquals("payment", engine.getVirusDescription());
		assertEquals("Payment test app", engine.getNickname());

		// The null description after a miss shows that a scan resets what the previous hit left.
		assertNull(engine.scanFile(new File(dir, "missing.com").getPath(), "missing.com", "", false, false));
		assertNull(engine.getVirusDescription());
	}

	@Test
	public void engineWhoseReloadFailsIsNotReady() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the engine keeps the context, and so the files, of the test that made it
		ReflectionHelpers.setStaticField(ScanEngine.class, "instance", null);
		ScanEngine engine = ScanEngine.getInstance(context);
		assertTrue(engine.refreshVirusDb());
		// the databases' folder turns into a file, so the reload after a failed update finds none
		File dbDir = new File(context.getFilesDir(), "virusdb");
		File saved = new File(context.getFilesDir(), "virusdb.saved");
		assertTrue(dbDir.renameTo(saved));
		assertTrue(dbDir.createNewFile());
		try {
			// A missing update file with a null callback gives a non-zero result, and the failed
			// reload leaves the engine not ready.
			assertTrue(engine.applyVirusDbWithCallback(null, new File(context.getCacheDir(), "none.db").getPath(), "2099010101") != 0);
			assertFalse(engine.isReady());
		} finally {
			// Restored in finally, so the databases are back for later tests even if an assertion
			// fails.
			dbDir.delete();
			saved.renameTo(dbDir);
		}
		assertTrue(engine.refreshVirusDb());
		assertTrue(engine.isReady());
	}
}
