/*
 * Builds a white ListView of strings in code and shows it in a focusable popup anchored under a
 * view; the caller gets the popup back to close it.
 */
package com.jallaren.antivirus.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Menus shown as a list in a popup under a view.
 */
public class ArrayDialogUtil {

	/**
	 * Shows items in a popup below anchor, half the screen wide. A tap on an item goes to
	 * listener, which dismisses the returned popup when it is done; a tap outside dismisses it.
	 */
	public static PopupWindow showListPopup(Activity activity, String[] items,
			AdapterView.OnItemClickListener listener, View anchor) {
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(listener);
		list.setBackgroundColor(Color.WHITE);

		// E.g. a screen 1080 pixels wide gives a 540-pixel popup; the height wraps the list.
		int width = activity.getResources().getDisplayMetrics().widthPixels / 2;
		// The last argument makes the popup focusable, so it takes key events such as back while
		// open.
		PopupWindow popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is what lets a tap outside close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor);
		return popup;
	}
}
