/*
 * Row views cached once for each inflated row and stored by TaskAdapter as that row's tag.
 */
package com.jallaren.antivirus.taskmanager;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
    CheckBox checkBox;
    ImageView icon;
    TextView nameText;
    TextView sizeText;
    ImageView trailingIcon;
}
