/*
 * Holds one list row's views, kept in its tag so recycled rows skip lookups.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
  public ImageView icon;
  public TextView nameText;
  public TextView sizeText;
  public ImageView extraIcon;
}
