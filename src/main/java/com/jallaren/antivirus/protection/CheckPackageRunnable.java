package com.jallaren.antivirus.protection;

import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

/**
 * Runs on the worker thread's looper. It rereads the two finance settings, both defaulting to
 * true, into the worker's fields, then checks the package, so each check sees the current
 * settings.
 */
class CheckPackageRunnable implements Runnable {
	final ProtectWorkThread worker;
	final String packageName;
	CheckPackageRunnable(ProtectWorkThread pwt, String pkgName) {
		this.worker = pwt;
		this.packageName = pkgName;
	}

	@Override
	public void run() {
		// These must be read before handlePackage, which does nothing when protection is off.
		worker.financeTipOn = NQSPFManager.getInstance(worker.context).settingTagPrefs
				.getBoolean(EnumSettingTag.finance_account_protection_tip, true);
		worker.financeProtectionOn = NQSPFManager.getInstance(worker.context).settingTagPrefs
				.getBoolean(EnumSettingTag.finance_account_protection, true);
		worker.handlePackage(packageName);
	}
}
