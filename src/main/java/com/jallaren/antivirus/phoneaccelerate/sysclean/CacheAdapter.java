/*
 * Binds the scanned CacheItem list to list rows, each showing the app's icon, label and formatted
 * cache size. CacheRefreshTask swaps in new lists through setItems and then calls
 * notifyDataSetChanged. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.R;

import java.util.ArrayList;

public class CacheAdapter extends BaseAdapter {
  ArrayList items;
  private LayoutInflater inflater;
  private PackageManager packageManager;

  /**
   * A null list is ignored, and the adapter keeps showing the previous one.
   */
  public void setItems(ArrayList list) {
    if (list != null) {
      items = list;
    }
  }

  /**
   * Leaves the list, inflater and package manager null; only the two-argument constructor sets up
   * what getView needs.
   */
  public CacheAdapter() {
  }

  public CacheAdapter(Context context, ArrayList list) {
    items = list;
    inflater = LayoutInflater.from(context);
    packageManager = context.getPackageManager();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int pos) {
    return items.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    // Every row reports id 0, so row ids carry no meaning here.
    return 0;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {
    ViewHolder holder = null;

    // Only a new row is inflated and searched for its views; a recycled row gets them back from
    // its tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.cache_item, null);
      holder.icon = (ImageView) convertView.findViewById(R.id.cache_icon);
      holder.nameText = (TextView) convertView.findViewById(R.id.cache_name);
      holder.sizeText = (TextView) convertView.findViewById(R.id.cache_size);
      holder.extraIcon = (ImageView) convertView.findViewById(R.id.cache_extraicon);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    CacheItem item = (CacheItem) items.get(pos);

    // set item data
    try {
      // The icon is loaded from the installed package. If the lookup fails, for example because
      // the app was removed after the scan, the default list icon is used instead.
      ApplicationInfo appinfo = packageManager.getApplicationInfo(item.getPackageName(), PackageManager.GET_ACTIVITIES);
      holder.icon.setBackgroundDrawable(appinfo.loadIcon(packageManager));
    }
    catch (Exception ex) {
      holder.icon.setBackgroundResource(R.drawable.nq_list_default_icon);
    }
    holder.nameText.setText(item.getLabel());
    holder.sizeText.setText(item.getSize());

    return convertView;
  }
}
