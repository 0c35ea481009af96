/*
 * Holds the element and attribute names and file paths used by the cloud request code. It also has
 * one helper that strips characters an XML attribute value cannot carry before the value is
 * written.
 */
package com.jallaren.antivirus.cloud.request;

/**
 * Names and files of the cloud requests.
 */
public class CloudDefs {

	/** Attribute of Rate that carries the rate value. */
	public static final String ATTR_RATE_TYPE = "rateType";

	/** Element holding the File entries of a library request. */
	public static final String TAG_FILE_LIST = "Files";

	/** Element holding the CDATA content of an apk request. */
	public static final String TAG_CONTENT = "Content";

	/** Certificate and signature files sent with library and protection requests, under getFilesDir(). */
	public static final String CERT_FILE_PATH = "/cloud_cert.rsa";
	public static final String SIGN_FILE_PATH = "/cloud_sign.sf";

	/**
	 * Makes a value safe for an XML attribute: null gives "", and characters XML 1.0 cannot hold
	 * (control characters other than tab, newline and carriage return) are dropped.
	 */
	public static String xmlAttributeValue(String value) {
		if (value == null) {
			return "";
		}
		// Sized to the input, since the result is never longer than it.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				// U+FFFE and U+FFFF pass the first test but are dropped here as well.
				if (c != 0xFFFE && c != 0xFFFF) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
