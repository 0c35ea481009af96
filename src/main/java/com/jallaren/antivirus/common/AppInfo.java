package com.jallaren.antivirus.common;

/**
 * Identity of this build of the app as the servers see it.
 */
public class AppInfo {

	/** The product edition reported to the servers. */
	public static final String EDITION_ID = "1";

	/** Keep equal to android:versionName in AndroidManifest.xml. */
	public static final String VERSION_NAME = "1.0";
}
