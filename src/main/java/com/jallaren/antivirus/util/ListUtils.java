/*
 * Helpers that let callers treat a null List like an empty one.
 */
package com.jallaren.antivirus.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	public static List nonNull(List list) {
		return list != null ? list : new ArrayList(0);
	}

	/**
	 * Empties the given list in place, so every other holder of the same list sees it emptied too.
	 */
	public static List clearOrCreate(List list) {
		if (list == null) {
			return new ArrayList(0);
		} else {
			list.clear();
			return list;
		}
	}

	public static boolean isNullOrEmpty(List list) {
		return list == null || list.size() == 0;
	}
}
