/*
 * List adapter over report items. Each notifyDataSetChanged call replaces the list with the
 * manager's sorted items. getView asks each item for its own view, chosen by whether it is running
 * and by its level.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;

import java.util.ArrayList;

/**
 * The sub class of BaseAdapter , binds report items to views
 * 
 * 
 */
public class ReportItemAdapter extends BaseAdapter {

	private ArrayList items = new ArrayList();

	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList getItems() {
		return items;
	}

	/**
	 * Each non-null item is released before the list is cleared; an empty list is left untouched.
	 */
	public void clearItems() {
		if (items != null && items.size() != 0) {
			for (BaseReport item : (ArrayList<BaseReport>) items) {
				if (item != null) {
					item.release();
				}
			}
			items.clear();
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BaseReport item = (BaseReport) items.get(position);
		// A running item always gets the scanning view. Otherwise only OPTIMIZED gets the finished
		// view, and every other level gets the status view.
		if (item.isRunning()) {
			convertView = item.getScanningView(convertView);
		} else {
			if (item.getCurrentLevel().equals(Report_result_level.OPTIMIZED)) {
				convertView = item.getFinishedView(convertView);
			} else {
				convertView = item.getStatusView(convertView);
			}
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is reassigned before the base notification, so rebuilt rows read the manager's
		// new sorted order.
		items = SecurityReportManager.getInstance().getSortedItems();
		super.notifyDataSetChanged();
	}
}
