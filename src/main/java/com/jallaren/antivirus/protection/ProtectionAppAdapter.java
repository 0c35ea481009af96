/*
 * Backs a list of protected apps. The constructor copies and sorts the given AppEntry list, and
 * getView binds each row's icon, label and action button. Icons missing from an entry are loaded
 * by PackageIconTask, which is given this adapter. The finance protection setting is read once, at
 * construction. It then sets how the action button looks and gates ProtectionItemClickListener
 * until a new adapter is made.
 */
package com.jallaren.antivirus.protection;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.antivirus.util.sort.ListSorter;

import java.util.ArrayList;
import java.util.List;

public class ProtectionAppAdapter  extends BaseAdapter {
	List items;
	ConfirmDialog dialog;
	Context context;
	Activity activity;
	boolean financeProtectionOn;
	
	private PrefsHelper settings;
	 private PackageManager packageManager; 
	
	public ProtectionAppAdapter(Context context, List items, Activity activity)
	{
		this.context = context;
		this.activity = activity;
		
		packageManager = context.getPackageManager();
		
		setItems(items);
		settings = NQSPFManager.getInstance(this.context).settingTagPrefs;
		financeProtectionOn = settings.getBoolean(NQSPFManager.EnumSettingTag.finance_account_protection,true);
	}

	/**
	 * Sorts with ListSorter and copies into a fresh list, so removals from items, such as
	 * DialogButtonListener's, leave the caller's list alone. A null list gives an empty adapter.
	 */
	private void setItems(List items) {
		this.items = new ArrayList();
		
		if(items != null)
		{
			ListSorter.sort(items, true, String.class);
			
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Row ids are positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ProtectionAppViewHolder holder = null;
		if (view == null)
		{
			// The holder is kept in the view's tag, so recycled rows reuse it instead of looking
			// up their views again.
			view = LayoutInflater.from(context).inflate(R.layout.protection_item_layout, null);
			holder = new ProtectionAppViewHolder(this);
			holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
			holder.title = (TextView)view.findViewById(R.id.tv_title);
			holder.actionView = view.findViewById(R.id.iv_action);
			view.setTag(holder);
		}
		else
		{
			holder = (ProtectionAppViewHolder)view.getTag();
		}
		
		AppEntry item = (AppEntry) items.get(position);
		// Shows the default icon while PackageIconTask loads the real one. Only state 0 starts
		// a load, so other states keep the default.
		if (item.icon != null) {
			holder.icon.setBackgroundDrawable(item.icon);
		} else {
			holder.icon.setBackgroundResource(R.drawable.default_icon);
			if (item!=null && item.state == 0) {
				new PackageIconTask(this, packageManager).execute(item);
			}
		}
		holder.title.setText(item.label);

		if(!financeProtectionOn) {
			holder.actionView.setBackgroundResource(R.drawable.icon_bg_e);
		}
		else {
			holder.actionView.setBackgroundResource(R.drawable.icon_bg);
		}

		// A new listener on each bind ties the button to the entry now shown, because recycled
		// views move between entries.
		holder.actionView.setOnClickListener(new ProtectionItemClickListener(this, item));
		
		return view;
	}
	
}
