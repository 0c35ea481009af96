package com.jallaren.antivirus.util.list;

/**
 * A list row that ListSorter can order by its label.
 */
public interface ListItem {

	/** The value rows are sorted by, usually the display name; may be null. */
	Object getLabel();
}
