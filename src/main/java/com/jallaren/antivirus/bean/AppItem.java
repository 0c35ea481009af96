/*
 * Holds an installed app's package name, label and icon for list rows, with a public tick flag
 * that check-box lists toggle.
 */
package com.jallaren.antivirus.bean;

import android.graphics.drawable.Drawable;

import com.jallaren.antivirus.util.list.ListItem;

/**
 * An installed app as a list row: package name, label and icon, plus the row's tick.
 */
public class AppItem implements ListItem {
	private String packageName;
	private String label;
	/**
	 * Not set by the constructor. It stays null until setIcon is called, so a reader must allow
	 * for no icon.
	 */
	private Drawable icon;
	/** Ticked in a list with check boxes. */
	public boolean selected;

	public AppItem(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
