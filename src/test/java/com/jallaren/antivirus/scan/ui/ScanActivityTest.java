/*
 * Runs a full scan from the main screen's tile and checks what reaches the result screens. The
 * cases are a planted file and an infected app that are listed and removable, a clean device that
 * ends on the empty screen, an app flagged by the test server, a stopped scan's percentage, and
 * results kept for later screens. startScan opens MainActivity, clicks the tile and builds
 * ScanActivity from the intent it started. result polls until the scan finishes and builds
 * whichever result activity it opened. Files are planted in the Download folder of external
 * storage.
 */
package com.jallaren.antivirus.scan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.ScanEngineTest;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	Context context;
	File download;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(context, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(context, EnumIMConfig.leak_check_done, false);
		download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
	}

	/** Opens the scan from the main screen's tile. */
	ScanActivity startScan() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.scan_main).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
	}

	/** Waits for the scan screen to hand over and starts the result screen it opened. */
	static Activity result(ScanActivity scan) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 seconds, each running the main looper so the scan's
		// posted steps take effect.
		for (int i = 0; i < 300 && !scan.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("scan finished", scan.isFinishing());
		Intent intent = shadowOf(scan).getNextStartedActivity();
		// Any component other than ScanResultActivity is taken as the empty screen.
		Class type = ScanResultActivity.class.getName().equals(intent.getComponent().getClassName())
				? ScanResultActivity.class : ScanResultEmptyActivity.class;
		return (Activity) Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scanListsPlantedFileAndAppAndRemovesThem() throws Exception {
		File planted = new File(download, "eicar.com");
		Files.write(planted.toPath(), ScanEngineTest.EICAR.getBytes("UTF-8"));
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.planted";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.sourceDir = ScanEngineTest.plantApk(new File(context.getCacheDir(), "planted.apk")).getPath();
		app.applicationInfo.publicSourceDir = app.applicationInfo.sourceDir;
		shadowOf(context.getPackageManager()).installPackage(app);

		ScanActivity scan = startScan();
		Activity result = result(scan);
		// The count of two, the file and the app, is read from the scan screen, not the result
		// screen.
		assertEquals(context.getString(R.string.problem_item_count, 2), text(scan, R.id.virus_item_count_textView));
		ListView list = (ListView) result.findViewById(R.id.exValueList);
		// Makes the list create its rows so they can be searched by their description.
		shadowOf(list).populateItems();
		View fileRow = null, appRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String desc = ((TextView) row.findViewById(R.id.desc)).getText().toString();
			// Rows are told apart by the virus name their description starts with.
			if (desc.startsWith("EICAR-Test-File")) {
				fileRow = row;
			} else if (desc.startsWith("Test.Payment.Apk")) {
				appRow = row;
			}
		}
		fileRow.findViewById(R.id.delete).performClick();
		// Deletion may finish after the click, so the file is polled up to 50 × 20 ms.
		for (int i = 0; i < 50 && planted.exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(planted.exists());
		appRow.findViewById(R.id.delete).performClick();
		// Deleting the app row asks for an uninstall instead of removing anything itself.
		Intent uninstall = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.planted", uninstall.getDataString());
	}

	@Test
	public void cleanDeviceEndsOnEmptyScreen() throws Exception {
		Activity result = result(startScan());
		assertTrue(result instanceof ScanResultEmptyActivity);
		assertEquals(context.getString(R.string.value_is_cleaned), text(result, R.id.text_result_message));
		// The rescan button starts ScanActivity again.
		result.findViewById(R.id.button_rescan_right).performClick();
		assertEquals(ScanActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appFlaggedByTheCloudIsListedAndAServerErrorStillEndsTheScan() throws Exception {
		File apk = new File(context.getCacheDir(), "flagged.apk");
		Files.write(apk.toPath(), "no pattern of the engine".getBytes("UTF-8"));
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.flagged";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		// Both source paths point at a file without any engine pattern, so only the server's
		// verdict can list it.
		app.applicationInfo.sourceDir = app.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(app);
		try {
			TestServer.start().flagApp("com.example.flagged", "Cloud.Test.Trojan");
			ScanActivity scan = startScan();
			Activity result = result(scan);
			assertTrue(TestServer.start().cloudApps(31).contains("com.example.flagged"));
			// isCloudSuccess reports that the cloud phase succeeded, and the one listed item
			// carries the server's label.
			assertTrue(result.getIntent().getBooleanExtra("isCloudSuccess", false));
			ListView list = (ListView) result.findViewById(R.id.exValueList);
			assertEquals(1, list.getAdapter().getCount());
			ResultItem item = (ResultItem) list.getAdapter().getItem(0);
			assertEquals("com.example.flagged", item.packageName);
			assertEquals("Cloud.Test.Trojan", item.virusName);
		} finally {
			TestServer.stop();
		}
		// no server: the cloud phase fails and the scan ends all the same
		assertFalse(result(startScan()).getIntent().getBooleanExtra("isCloudSuccess", true));
	}

	@Test
	public void stoppedScanShowsItsPercentage() throws Exception {
		ScanActivity scan = startScan();
		// The ignore button ends the scan early; the intent it starts is shown on the empty result
		// screen.
		scan.findViewById(R.id.ignore).performClick();
		Intent intent = shadowOf(scan).getNextStartedActivity();
		Activity result = Robolectric.buildActivity(ScanResultEmptyActivity.class, intent).setup().get();
		// The description is built from the scanPercent extra; -1 would only show if the extra
		// were missing.
		assertEquals(context.getString(R.string.scan_percent_tip, "" + intent.getIntExtra("scanPercent", -1)),
				text(result, R.id.text_title_description));
	}

	@Test
	public void resultsAreStoredForOtherScreens() throws Exception {
		Files.write(new File(download, "eicar.txt").toPath(), ScanEngineTest.EICAR.getBytes("UTF-8"));
		// Finishing the result screen leaves the main screen to show the danger status from the
		// stored results.
		result(startScan()).finish();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(context.getString(R.string.scan_title_danger), text(main, R.id.status_textview));
		// Opened with from set to 3 and no scan results in the intent, the screen still lists the
		// single stored hit.
		Intent stored = new Intent(context, ScanResultActivity.class).putExtra("from", 3);
		Activity result = Robolectric.buildActivity(ScanResultActivity.class, stored).setup().get();
		ListView list = (ListView) result.findViewById(R.id.exValueList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("EICAR-Test-File", ((ResultItem) list.getAdapter().getItem(0)).virusName);
	}
}
