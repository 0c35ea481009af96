/*
 * Holds mutable static values that the cloud request and report code reads when it builds
 * requests.
 */
package com.jallaren.antivirus.cloud;

/**
 * Settings shared by the cloud requests and reports.
 */
public class CloudConfig {

	/** Written as Upload/@background in every cloud request; nothing sets it, so it stays 0. */
	public static int background = 0;

	/** The kind of the last cloud request sent (4: protected-app report). */
	public static int requestType = 0;

	/** The type and is_cracked values of the suspect report URL. */
	public static String reportType = "1";
	public static String isCracked = "0";
}
