/*
 * Wraps one private SharedPreferences file. Every accessor turns its key object into a string with
 * toString, so enum constants are stored under their names, and a null key throws. Each write
 * opens an editor and commits it synchronously.
 */
package com.jallaren.antivirus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallaren.crypto.CryptoUtil;

public class PrefsHelper {
	private SharedPreferences prefs;

	public PrefsHelper(Context context, String name) {
		int mode = Context.MODE_PRIVATE;

		this.prefs = context.getSharedPreferences(name, mode);
	}

	public int getInt(Object attr, int defValue) {
		return prefs.getInt(attr.toString(), defValue);
	}

	public long getLong(Object attr, long defValue) {
		return prefs.getLong(attr.toString(), defValue);
	}

	/**
	 * Defaults to true, while the one-argument getInt, getLong and getString default to 0, 0 and
	 * "".
	 */
	public Boolean getBoolean(Object attr) {
		return getBoolean(attr, true);
	}

	public Boolean getBoolean(Object attr, Boolean defValue) {
		return prefs.getBoolean(attr.toString(), defValue);
	}

	public String getString(Object attr, String defValue) {
		return prefs.getString(attr.toString(), defValue);
	}

	/**
	 * A missing key yields the default encrypted and then decrypted with the same key string, so
	 * the caller gets plain text either way.
	 */
	public String getEncryptedString(Object attr, String defValue) {
		return CryptoUtil.decrypted("YOUR_PREFS_KEY", getString(attr, CryptoUtil.encrypted("YOUR_PREFS_KEY", defValue)));
	}

	/**
	 * Removes every key in this file, not only one.
	 */
	public void clear() {
		prefs.edit().clear().commit();
	}

	public int getInt(Object attr) {
		return getInt(attr, 0);
	}

	/**
	 * commit blocks the calling thread until the value is written; its success result is not
	 * checked.
	 */
	public void putInt(Object attr, int value) {
		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putInt(attr.toString(), value);
		editor.commit();
	}

	public void putLong(Object attr, long value) {
		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putLong(attr.toString(), value);
		editor.commit();
	}

	public void putBoolean(Object attr, Boolean value) {
		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putBoolean(attr.toString(), value);
		editor.commit();
	}

	public long getLong(Object attr) {
		return getLong(attr, 0);
	}

	public void putString(Object attr, String value) {
		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putString(attr.toString(), value);
		editor.commit();
	}

	public String getString(Object attr) {
		return getString(attr, "");
	}

	public String getEncryptedString(Object attr) {
		return getEncryptedString(attr, "");
	}
}
