/*
 * onCreate wires the update row to startUpdate and the automatic-update row and switch to the
 * stored preference. onResume reloads the switch and the version and restores the in-progress
 * status. An update sets the two static flags and sends request 12. The callbacks
 * onNoUpdateNeeded, onUpdateFailed, onLocalUpdateFinished and onCommandResult(1) each clear the
 * flags through endUpdate and show the outcome. Because the flags are static, they outlive this
 * activity object and a new instance sees them.
 */
package com.jallaren.antivirus.softsetting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

/**
 * The settings screen (layout main_setting): the virus-database update, with the installed
 * version, its progress (BaseActivity's dialogs) and its result, and the switch for the automatic
 * update that VirusDbVersionProcessor reads.
 */
public class AntiVirusSetting extends BaseActivity {
	/**
	 * True while an update started here runs. BaseProcessor clears it when the command fails or the
	 * server ends it; this screen when the update ends otherwise.
	 */
	public static boolean isRequesting = false;

	/**
	 * True while the update started here runs, so that its request tells the server that it is not
	 * a background update (AppUpdateAvDbProcessor).
	 */
	public static boolean foregroundUpdate = false;

	private TextView statusView;
	private TextView versionView;
	/**
	 * Package-visible so that AutoUpdateRowListener can toggle it.
	 */
	CheckBox autoUpdateBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);

		statusView = (TextView) findViewById(R.id.update_virus_view);
		versionView = (TextView) findViewById(R.id.update_virus_version);
		autoUpdateBox = (CheckBox) findViewById(R.id.update_virusdate_checkbox);

		findViewById(R.id.update_virus_settings).setOnClickListener(new UpdateClickListener(this));
		findViewById(R.id.update_virusdate_setting).setOnClickListener(new AutoUpdateRowListener(this));
		// setChecked in onResume fires this listener only when the state differs, and then it just
		// writes back the value it read.
		autoUpdateBox.setOnCheckedChangeListener(new AutoUpdateSwitchListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		autoUpdateBox.setChecked(NQSPFManager.getInstance(this).settingTagPrefs
				.getBoolean(EnumSettingTag.auto_update_virusdb_status, true));
		showVersion();
		// An update already marked as running shows the in-progress text instead of the layout's
		// text.
		if (isRequesting) {
			statusView.setText(R.string.settings_updatevirusdb_content);
		}
	}

	/**
	 * Leaving the screen cancels its running request (BaseActivity), so the update is over.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// endUpdate clears both flags whether or not an update was running.
		endUpdate();
	}

	/**
	 * Checks for a newer database (command 12), which downloads and installs it when there is one.
	 * Nothing happens while an update runs.
	 */
	void startUpdate() {
		if (isRequesting) {
			return;
		}
		// Both flags are set before the request, so a second tap during the update returns at the
		// check above.
		isRequesting = true;
		foregroundUpdate = true;
		statusView.setText(R.string.settings_updatevirusdb_content);
		ProtocolStarter.startRequest(this, getApplicationContext(), 12, false);
	}

	void setAutoUpdate(boolean on) {
		NQSPFManager.getInstance(this).settingTagPrefs.putBoolean(EnumSettingTag.auto_update_virusdb_status, on);
	}

	private void showVersion() {
		versionView.setText(getString(R.string.scan_text_virus_libver,
				IMConfigStore.getString(this, EnumIMConfig.virusDBVer, "2015050701")));
	}

	private void endUpdate() {
		// Both flags are always cleared together; each outcome callback below goes through here.
		isRequesting = false;
		foregroundUpdate = false;
	}

	@Override
	public void onNoUpdateNeeded() {
		endUpdate();
		statusView.setText(R.string.settings_virusdb_up_to_date);
	}

	@Override
	public void onUpdateFailed() {
		endUpdate();
		statusView.setText(R.string.settings_updatevirusdb_failed);
	}

	@Override
	public void onLocalUpdateFinished() {
		endUpdate();
		showVersion();
		statusView.setText(R.string.settings_hasbeen_updated);
	}

	/**
	 * 1: the server could not be reached.
	 */
	@Override
	public void onCommandResult(int result) {
		// Any other result leaves the flags and the status text as they are.
		if (result == 1) {
			endUpdate();
			statusView.setText(R.string.settings_net_err_content);
		}
	}
}
