/*
 * Each scan id is a fresh random UUID in its 36-character text form.
 */
package com.jallaren.config;

import java.util.UUID;

/**
 * Hands out the id of a new scan. Each call gives a different id.
 */
public class JallarenConfig {

	public static String newScanId() {
		return UUID.randomUUID().toString();
	}
}
