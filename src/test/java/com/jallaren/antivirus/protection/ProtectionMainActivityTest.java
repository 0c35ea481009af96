package com.jallaren.antivirus.protection;

import static com.jallaren.antivirus.PrivacyMainActivityTest.installApp;
import static com.jallaren.antivirus.PrivacyMainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProtectionMainActivityTest {

	private Application app;

	@Before
	public void protectionOn() {
		app = RuntimeEnvironment.getApplication();
		NQSPFManager.getInstance(app).settingTagPrefs.putBoolean(EnumSettingTag.finance_account_protection, true);
	}

	private static String group1(ProtectionMainActivity main) {
		return ((TextView) main.findViewById(R.id.footUninstall1).findViewById(R.id.pprbTextViewRBName))
				.getText().toString();
	}

	@Test
	public void addedAppJoinsItsGroupSurvivesRestartAndLeavesWhenRemoved() throws Exception {
		installApp("com.example.bank");
		ProtectionMainActivity main = Robolectric.buildActivity(ProtectionMainActivity.class).setup().get();
		assertTrue(group1(main), group1(main).endsWith("(0)"));

		// the add tile of the first group opens the add screen; ticking the app protects it
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.footUninstall1).findViewById(R.id.pprbLayout);
		((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
		Intent toAdd = shadowOf(main).getNextStartedActivity();
		assertEquals(100, toAdd.getIntExtra("contenttag", 0));
		final ProtectionAddActivity add = Robolectric.buildActivity(ProtectionAddActivity.class, toAdd).setup().get();
		final ListView list = (ListView) add.findViewById(R.id.mfkcListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.virus_list_item_layout).performClick();
		add.finish();

		// a restarted main screen shows it; its tile launches the app
		main = Robolectric.buildActivity(ProtectionMainActivity.class).setup().get();
		assertTrue(group1(main), group1(main).endsWith("(1)"));
		rows = (LinearLayout) main.findViewById(R.id.footUninstall1).findViewById(R.id.pprbLayout);
		((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("com.example.bank", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		// the menu opens the remove screen; its first page lists the app; removing it asks first
		main.findViewById(R.id.mfkcImageViewLeftAction).performClick();
		((ListView) main.popup.getContentView()).performItemClick(null, 0, 0);
		assertEquals(ProtectionDeleteActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// its first page (the host cannot embed activities through LocalActivityManager)
		Intent firstPage = new Intent(app, ProtectionDeleteListActivity.class).putExtra("index_flag", 0);
		ProtectionDeleteListActivity page = Robolectric.buildActivity(ProtectionDeleteListActivity.class, firstPage).setup().get();
		ListView protectedList = (ListView) page.findViewById(R.id.pdllListView);
		assertEquals(1, protectedList.getAdapter().getCount());
		View row = protectedList.getAdapter().getView(0, null, protectedList);
		assertEquals("com.example.bank", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.findViewById(R.id.iv_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok).performClick();
		assertEquals(0, protectedList.getAdapter().getCount());

		main = Robolectric.buildActivity(ProtectionMainActivity.class).setup().get();
		assertTrue(group1(main), group1(main).endsWith("(0)"));
	}
}
