/*
 * Builds every service address by string concatenation when the class initializes, so all
 * addresses share one base and change only together.
 */
package com.jallaren.antivirus.common;

/**
 * Server addresses and the key names of the app protocol.
 *
 * Every address is the base address from the system property "security.server" (for example
 * "http://127.0.0.1:8080", no trailing slash) followed by the path of one service. The property is
 * read once, when this class is first loaded, so it must be set before that. Without it every
 * address is only its path and no request can reach a server.
 */
public class AppConfig {

	public static final String SERVER = System.getProperty("security.server", "");

	/** App protocol (startup, virus-database check and download). */
	public static final String APP_SERVER_URL = SERVER + "/appserver";

	/** Virus-whitelist check and download. */
	public static final String WHITELIST_SERVER_URL = SERVER + "/avwhitelist";

	/** Cloud scan and cloud reports. */
	public static final String CLOUD_SERVER_URL = SERVER + "/cloudserver";

	/** Contact backup and restore, and its account queries. */
	public static final String CONTACT_SERVER_URL = SERVER + "/contactserver";

	/** File downloads of the update server. */
	public static final String UPDATE_SERVER_URL = SERVER + "/updateserver";

	/** Cipher keys of the app protocol. */
	public static final String PRIMARY_KEY = "jallaren-a-atp-1";

	public static final String SECONDARY_KEY = "jallaren-a-atp-2";
}
