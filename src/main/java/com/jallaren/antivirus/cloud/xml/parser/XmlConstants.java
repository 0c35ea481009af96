/*
 * Holds the attribute names read from list rows and the element names of the five protection
 * lists. LIST_TAGS and ITEM_TAGS run in parallel: one index picks a list element and its row
 * element together. Adding a list therefore means adding to both arrays at the same position, or
 * the indexes fall out of step.
 */
package com.jallaren.antivirus.cloud.xml.parser;

/**
 * Names used in the protection list files and in the cloud reply lists.
 */
public class XmlConstants {

	public static final String ATTR_URL = "url";
	public static final String ATTR_PKG_NAME = "pkgName";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_CLASS = "class";
	public static final String ATTR_IS_ADD = "isAdd";
	public static final String ATTR_IS_DELETE = "isDelete";
	public static final String ATTR_IS_NEED_REPORT = "isNeedReport";
	public static final String ATTR_VERSION = "version";

	/** List element names, by the file index of ProtectionDataManager (0 to 4). */
	public static final String[] LIST_TAGS = { "PSoftwarelib", "FSoftwarelib", "GSoftwarelib",
			"Furls", "EBuyUrls" };

	/** Row element names, by the same index. */
	public static final String[] ITEM_TAGS = { "PSoftware", "FSoftware", "GSoftware", "Furl",
			"EBuyUrl" };
}
