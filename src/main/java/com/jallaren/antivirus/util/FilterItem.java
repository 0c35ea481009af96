/*
 * Carries one item's type flags and package name, for ScanFilter.accepts to test.
 */
package com.jallaren.antivirus.util;

public class FilterItem {

	public int typeFlags;

	public String packageName;

}
