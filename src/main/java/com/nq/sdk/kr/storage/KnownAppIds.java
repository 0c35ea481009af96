/*
 * Static lookup from application package names to fixed integer ids, filled once when the class
 * loads. The map is raw-typed and mutable, and its values are autoboxed Integers from 1 to 12.
 */
package com.nq.sdk.kr.storage;

import java.util.HashMap;
import java.util.Map;

public final class KnownAppIds {
	final public static Map PACKAGE_IDS;
	static {
		PACKAGE_IDS = new HashMap();
		PACKAGE_IDS.put("com.easyx.coolermaster", 1);
		PACKAGE_IDS.put("com.apdnews", 2);
		PACKAGE_IDS.put("com.jallaren.mobileguard", 3);
		PACKAGE_IDS.put("com.jallaren.aotkiller", 4);
		PACKAGE_IDS.put("com.jallaren.mm", 5);
		PACKAGE_IDS.put("com.telromex.antivirus", 6);
		PACKAGE_IDS.put("com.nqmobile.antivirus20", 7);
		PACKAGE_IDS.put("com.easyxapp.secret", 8);
		PACKAGE_IDS.put("com.jallaren.ps", 9);
		PACKAGE_IDS.put("com.nqmobile.easyfinder", 10);
		PACKAGE_IDS.put("com.telromex.antiviruspro", 11);
		PACKAGE_IDS.put("com.picoo.launcher", 12);

	}
}
