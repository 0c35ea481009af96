/*
 * Hub screen that opens each feature screen from a tile, puts a first-run guide on top when asked
 * to, and rechecks a one-line safe or danger status each time it comes to the front. Clicks from
 * all tiles and from the title button go to one onClick, which picks the target by view id.
 */
package com.jallaren.antivirus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.PrivacyMainActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.ui.ContactMainActivity;
import com.jallaren.antivirus.guide.StartupGuide;
import com.jallaren.antivirus.phoneaccelerate.SpeedUpActivity;
import com.jallaren.antivirus.scan.ui.ScanActivity;
import com.jallaren.antivirus.securityreport.SecurityReportActivity;
import com.jallaren.antivirus.softsetting.AntiVirusSetting;

/**
 * The main screen: one-key check, virus scan, phone speed, privacy and contact backup, a status
 * line, and the settings button in the title.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, because Android refuses window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_page_layout);
		statusText = (TextView) findViewById(R.id.status_textview);
		findViewById(R.id.onekey_check).setOnClickListener(this);
		findViewById(R.id.scan_main).setOnClickListener(this);
		findViewById(R.id.phone_speed).setOnClickListener(this);
		findViewById(R.id.privacy).setOnClickListener(this);
		findViewById(R.id.contacts_backup).setOnClickListener(this);
		findViewById(R.id.ic_action_overflow).setOnClickListener(this);
		// The first-run page opens over this screen until the user has left it once.
		if (AppHelper.shouldShowFirstPage(context)) {
			startActivity(new Intent(context, StartupGuide.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running in onResume rather than onCreate means the line is rechecked whenever a scan or
		// the report screen returns here.
		refreshStatus();
	}

	/**
	 * Threats are the infected apps and files of the last scan and the flaws left unblocked.
	 */
	private void refreshStatus() {
		// Either source alone is enough for the danger text; safe needs both to be empty.
		if (AppHelper.hasScanResults(context) || AppHelper.hasAntiExploitThreats(context)) {
			statusText.setText(R.string.scan_title_danger);
		} else {
			statusText.setText(R.string.scan_title_safe);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onekey_check:
			// The report screen is told whether a stored scan result exists, the same check the
			// status line uses.
			startActivity(SecurityReportActivity.createIntent(AppHelper.hasScanResults(context), context));
			break;
		case R.id.scan_main:
			startActivity(new Intent(context, ScanActivity.class));
			break;
		case R.id.phone_speed:
			startActivity(SpeedUpActivity.createIntent(context));
			break;
		case R.id.privacy:
			startActivity(new Intent(context, PrivacyMainActivity.class));
			break;
		case R.id.contacts_backup:
			startActivity(new Intent(context, ContactMainActivity.class));
			break;
		case R.id.ic_action_overflow:
			startActivity(new Intent(context, AntiVirusSetting.class));
			break;
		// Clicks from any other view fall through and do nothing.
		default:
			break;
		}
	}
}
