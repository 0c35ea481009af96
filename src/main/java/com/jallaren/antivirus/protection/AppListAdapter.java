/*
 * Feeds a list view with app rows, each showing an item's icon, its label and a check box drawn
 * from its selected flag. Row views are inflated once and then reused through a ViewHolder kept as
 * the view's tag. Tapping a row hands the item to an ItemClickListener, which flips the flag,
 * redraws a check box through the shared holder field and reports to the ToggleCallback.
 */
package com.jallaren.antivirus.protection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.bean.AppItem;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private List items = null;
	private Context context = null;
	/**
	 * Set again on every getView call, so it holds the holder of the row bound most recently;
	 * ItemClickListener reads it to redraw a check box.
	 */
	ViewHolder holder = null;
	ToggleCallback listener;
	
	public AppListAdapter(Context context, List list, ToggleCallback listener) {
		this.context = context;
		this.items = list;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and wired up only when no recycled view is offered, because a recycled
		// view already carries its holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.virus_list_item, null);
			holder = new ViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.virus_image);
			holder.label = (TextView) convertView.findViewById(R.id.virus_text);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.virus_image_ivCheck);
			holder.container = (LinearLayout) convertView.findViewById(R.id.virus_list_item_layout);
			holder.item = null;
			convertView.setTag(holder);
		}
		// Reading the tag back covers both new and recycled rows.
		holder = (ViewHolder) convertView.getTag();
		AppItem info = (AppItem) items.get(position);
		holder.icon.setBackgroundDrawable(info.getIcon());
		holder.label.setText(info.getLabel());
		holder.item = info;
		if (info.selected) {
			holder.checkIcon.setBackgroundResource(R.drawable.check_box_select);
		} else {
			holder.checkIcon.setBackgroundResource(R.drawable.check_box_unselect);
		}
		// The item goes on the container's tag so the click listener can tell which item was
		// tapped.
		holder.container.setTag(info);
		holder.container.setOnClickListener(new ItemClickListener(this));
		return convertView;
	}
}
