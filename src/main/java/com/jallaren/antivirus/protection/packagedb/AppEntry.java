package com.jallaren.antivirus.protection.packagedb;

import android.graphics.drawable.Drawable;

import com.jallaren.antivirus.util.list.ListItem;

/**
 * getLabel returns label, which is null until it is resolved.
 */
public class AppEntry implements ListItem{
  public long id;
   public String packageName;
   public String label;
   public Drawable icon;
   public int category;
   public int type;
   /** The installed flag. */
   public int extra;
   /** Icon load state: 0 not loaded, 1 loading, 2 loaded. */
   public int state;
	@Override
	public Object getLabel() {
		return label;
	}
}
