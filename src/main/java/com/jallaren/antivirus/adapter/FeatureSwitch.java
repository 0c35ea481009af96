/*
 * Reads the default locale's language code and decides from it whether the phone counts as set to
 * Chinese.
 */
package com.jallaren.antivirus.adapter;

import java.util.Locale;

/**
 * Choices that depend on the language the phone is set to.
 */
public class FeatureSwitch {

	/**
	 * The language code of the default locale, for example "en" or "zh".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * True when the phone is set to Chinese.
	 */
	public static boolean isChineseVersion() {
		// Only the language is compared, so both zh_CN and zh_TW count as Chinese.
		return "zh".equals(getLanguage());
	}
}
