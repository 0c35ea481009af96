/*
 * List adapter over a CopyOnWriteArrayList of AppProcessInfo rows for TaskList. getView binds each
 * row's label, icon, memory figure and checkbox, hides the checkbox on the app's own row, and
 * wires a fresh CheckClickListener. TaskList swaps in new data through setItems after each load
 * and reads the user's choice back through getSelectedItems.
 */
package com.jallaren.antivirus.taskmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.antivirus.util.CommonUtil;
import com.jallaren.antivirus.util.FilterItem;
import com.jallaren.antivirus.util.ListUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskAdapter extends BaseAdapter {
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        inflater = null;
        items = null;
    }

    public AppProcessInfo getItemAt(int position) {
        return (AppProcessInfo) items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public CopyOnWriteArrayList getItems() {
        return items;
    }

    /**
     * The position doubles as the row id, so ids change whenever the list is replaced.
     */
    public synchronized long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AppProcessInfo item;

        // Rows are recycled. A new row is inflated, and its child views cached in a ViewHolder
        // tag, only when no view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mobileguard_task_row, null);

            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.size_text);
            holder.trailingIcon = (ImageView) convertView.findViewById(R.id.trailing_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = getItemAt(position);
        holder.nameText.setText(item.loadLabel(context));
        holder.icon.setBackgroundDrawable(item.loadIcon(context));

        // The usage figure is divided by 1024.0 and rounded to one decimal; for example, 20480
        // becomes 20.0.
        double size = item.loadMemoryUsage(context) / 1024.0;
        String text = context.getString(R.string.memory_size, CommonUtil.round(size, 1));
        holder.sizeText.setText(text);
        // Set selected state to checkBox
        holder.checkBox.setChecked(item.selected);

        // The app's own row gets a hidden checkbox and a deselected item. Its checked state was
        // already set just above, from the value before this reset.
        if (packageName != null && item.packageName.equals(packageName)) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            item.selected = false;
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // A new listener is made on every bind, so a recycled row never acts on the item it showed
        // before.
        holder.checkBox.setOnClickListener(new CheckClickListener(this, holder, item));
        return convertView;
    }

    private LayoutInflater inflater;
    private String packageName;
    Context context;

    private CopyOnWriteArrayList items;

    public TaskAdapter(Context context, CopyOnWriteArrayList list, FilterItem condition) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        this.context = context;
        // Package of the given context, used in getView to find the app's own row.
        this.packageName = context.getPackageName();
    }

    public void removeItem(AppProcessInfo item, boolean refresh) {
        items.remove(item);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * The old list object is emptied and refilled in place. Then the field points at the given
     * list, and the view is told to redraw.
     */
    public void setItems(CopyOnWriteArrayList list) {

        if (this.items != null) {
            this.items.clear();
            this.items.addAll(ListUtils.nonNull(list));
        }
        this.items = list;

        this.notifyDataSetChanged();
    }

    /**
     * Returns null when there is no list or it is empty. Otherwise it returns a new list, possibly
     * empty, of the items whose selected flag is set.
     */
    public ArrayList getSelectedItems() {
        ArrayList list = null;
        if (this.items == null || getCount() == 0) {
            return list;
        }
        list = new ArrayList();
        for (AppProcessInfo info : (CopyOnWriteArrayList<AppProcessInfo>) items) {
            if (info.selected) {
                list.add(info);
            }
        }
        return list;
    }

}
