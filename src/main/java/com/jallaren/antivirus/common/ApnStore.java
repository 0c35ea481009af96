/*
 * Buffers the scan id and scan type in memory and writes them to the cloud passage preferences
 * only on commit, while save writes the APN at once. The expected order is setScanId and
 * setScanType, then commit, then close. Calling close before commit discards the pending values,
 * and a commit after close writes nothing.
 */
package com.jallaren.antivirus.common;

import android.content.Context;

import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumCloudPassage;
import com.jallaren.antivirus.util.PrefsHelper;

/**
 * The cloud passage log ("CloudPassageLog" preferences): the APN in use and the id and type of
 * the current scan. The scan id and type are set here first and written by commit;
 * close drops whatever was set and not written.
 */
public class ApnStore {
	private final PrefsHelper prefs;
	/**
	 * Pending values; null means there is nothing to write for that key.
	 */
	private String scanId = null;
	private String scanType = null;

	public ApnStore(Context context) {
		prefs = NQSPFManager.getInstance(context).cloudPassagePrefs;
	}

	public void setScanId(String id) {
		scanId = id;
	}

	public void setScanType(String type) {
		scanType = type;
	}

	/**
	 * A null field leaves the stored value untouched, so committing after only setScanId keeps the
	 * older scan type.
	 */
	public void commit() {
		if (scanId != null) {
			prefs.putString(EnumCloudPassage.scan_id, scanId);
		}
		if (scanType != null) {
			prefs.putString(EnumCloudPassage.scan_type, scanType);
		}
	}

	public void close() {
		scanId = null;
		scanType = null;
	}

	/**
	 * Written at once.
	 */
	public void save(String apn) {
		prefs.putString(EnumCloudPassage.apn, apn);
	}

	/**
	 * The id of the last scan committed, "" before any.
	 */
	public String getScanId() {
		return prefs.getString(EnumCloudPassage.scan_id);
	}
}
