/*
 * Checks the server's latest virus database version. When auto update is on and that version is
 * newer than the stored one, it chains to command 12.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.Context;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

public class VirusDbVersionProcessor extends BaseUpdateProcessor {
	public VirusDbVersionProcessor(BaseActivity activity, Context context) {
		super(activity, context);
	}

	private void checkVersion() {
		// Auto update counts as on when the setting was never stored.
		boolean autoUpdate = NQSPFManager.getInstance(context).settingTagPrefs
				.getBoolean(EnumSettingTag.auto_update_virusdb_status, true);

		if (!autoUpdate)
			return;

		// Compares as strings: with no stored version the default "2015050701" is used, and a
		// reply of "2015050702" chains.
		if (appValue.latestVirusVersion.compareTo(IMConfigStore.getString(context, 
				EnumIMConfig.virusDBVer,"2015050701")) > 0) {
			ProtocolStarter.chainProcessor(this, activity, context, 12, background,
					clientScene);
		}
	}

	@Override
	protected void handleResponseOthers() {
		checkVersion();
	}

}
