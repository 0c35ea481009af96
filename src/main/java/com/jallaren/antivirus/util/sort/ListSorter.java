/*
 * Sorts a list of ListItem in place with Collections.sort and an anonymous Comparator that reads
 * each item's label. The ascending flag only flips the sign of the result, and that flip happens
 * after the null check.
 */
package com.jallaren.antivirus.util.sort;

import com.jallaren.antivirus.util.list.ListItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts lists of ListItem in place by their labels.
 */
public class ListSorter {

	/**
	 * Sorts the items by label, ascending or descending. With labelType String.class the labels
	 * are compared as text with the default locale's Collator, so names sort the way users read
	 * them; other labels are compared through Comparable. Null labels go last.
	 */
	public static void sort(List items, final boolean ascending, final Class labelType) {
		// One Collator is fetched per sort and shared by every comparison, rather than being
		// fetched on each compare call.
		final Collator collator = Collator.getInstance();
		Collections.sort(items, new Comparator() {
			public int compare(Object lhs, Object rhs) {
				Object a = ((ListItem) lhs).getLabel();
				Object b = ((ListItem) rhs).getLabel();
				if (a == null || b == null) {
					// This runs before the direction flip, so nulls stay at the end in both
					// directions: a null against a non-null gives 1 either way.
					return a == b ? 0 : (a == null ? 1 : -1);
				}
				int result;
				if (labelType == String.class) {
					result = collator.compare(a.toString(), b.toString());
				} else {
					// Labels that are not String must be Comparable with each other; otherwise the
					// cast throws ClassCastException out of sort.
					result = ((Comparable) a).compareTo(b);
				}
				return ascending ? result : -result;
			}
		});
	}
}
