/*
 * Decides whether an item passes two tests: its type flags against a bit mask, and its package
 * name against a list of allowed names.
 */
package com.jallaren.antivirus.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class ScanFilter {

	private int typeMask;

	private ArrayList whitelist = new ArrayList();

	private boolean matchesWhitelist(FilterItem info) {
		// An item with no package name passes; otherwise the name must have been added with
		// addToWhitelist. With an empty list, every named item fails.
		return TextUtils.isEmpty(info.packageName) ? true : whitelist.contains(info.packageName);
	}

	private boolean matchesTypeMask(FilterItem info) {
		// Flags of zero or below always pass; otherwise one bit must be shared. For example, flags
		// 6 and mask 4 share bit 4 and pass, while flags 2 and mask 4 fail.
		return info.typeFlags <= 0 || (info.typeFlags & typeMask) != 0;
	}

	public int getTypeMask() {
		return typeMask;
	}

	public void setTypeMask(int typeMask) {
		this.typeMask = typeMask;
	}

	/**
	 * A name already present is not added again.
	 */
	public void addToWhitelist(String packageName) {
		if (!whitelist.contains(packageName)) {
			whitelist.add(packageName);
		}
	}

	public boolean accepts(FilterItem info) {
		return matchesTypeMask(info) && matchesWhitelist(info);
	}
}
