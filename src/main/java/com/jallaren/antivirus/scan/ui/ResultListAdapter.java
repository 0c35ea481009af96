/*
 * Backs the result ListView with the items list in the order given, plus one footer row while a
 * footer text is set. Positions below items.size() are threat rows and the last position is the
 * footer; both are built from scan_result_list_item, and the footer hides the row part. The row
 * buttons and removeAll mark file items deleted in place and call notifyDataSetChanged, so those
 * rows redraw greyed and without a button. App items are not changed here. App icons are cached by
 * package name until release.
 */
package com.jallaren.antivirus.scan.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.ScanCommon;
import com.jallaren.antivirus.scan.VirusItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The threats of the result screen in their blocks (viruses, then flaws, then risky and pirated
 * apps), each block under its title, and a footer line once updateFooter has chosen one. A file
 * row deletes its file, an app row opens the uninstall screen; flaw rows have no button.
 */
public class ResultListAdapter extends BaseAdapter implements View.OnClickListener {

  /**
   * These are the values of getItemViewType. ListView requires them to stay below
   * getViewTypeCount, which is 2.
   */
  private static final int ROW = 0;
  private static final int FOOTER = 1;

  private final ScanResultActivity activity;
  private final Context context;
  /**
   * The reference is kept as passed. The adapter changes only the isDeleted flag of its items,
   * never their number or order.
   */
  private final ArrayList items;
  /**
   * The three counts only fill the block titles. They are not recomputed when rows are deleted.
   */
  private final int virusCount;
  private final int leakCount;
  private final int pirateCount;
  /**
   * Keyed by package name, filled lazily by getIcon, and emptied by release.
   */
  private HashMap icons = new HashMap();
  /** String of the footer line, 0 for none. */
  private int footerText = 0;

  public ResultListAdapter(ScanResultActivity activity, Context context, ArrayList items,
      int virusCount, int leakCount, int pirateCount) {
    this.activity = activity;
    this.context = context;
    this.items = items;
    this.virusCount = virusCount;
    this.leakCount = leakCount;
    this.pirateCount = pirateCount;
  }

  public void showNoThreatFooter() {
    showFooter(R.string.NoExploit);
  }

  public void showFileThreatFooter() {
    showFooter(R.string.scan_text_monitor_file_delete_tip);
  }

  public void showThreatFooter() {
    showFooter(R.string.scan_untreated_events);
  }

  /**
   * A nonzero text makes getCount add one row, and notifyDataSetChanged makes the list ask again.
   * A second call replaces the text and never adds a second footer.
   */
  private void showFooter(int text) {
    footerText = text;
    notifyDataSetChanged();
  }

  /**
   * After clearing, each app icon is fetched from the package manager again on its next bind.
   */
  public void release() {
    icons.clear();
  }

  /**
   * Deletes every infected file still there and opens the uninstall screen of every listed app
   * still installed. Returns true when an uninstall screen was opened.
   */
  boolean removeAll() {
    boolean uninstalling = false;
    for (int i = 0; i < items.size(); i++) {
      ResultItem item = (ResultItem) items.get(i);
      // Deleted items and flaws are skipped, so a second call does not hand the same file over
      // again.
      if (item.isDeleted || item.resultType == ResultItem.RESULTLEAK) {
        continue;
      }
      if (item.type == VirusItem.VIRUS_FILE) {
        deleteFile(item);
      } else if (item.type == VirusItem.VIRUS_PACKAGE) {
        ScanCommon.uninstallPackage(item.packageName, context, activity);
        uninstalling = true;
      }
    }
    notifyDataSetChanged();
    return uninstalling;
  }

  private void deleteFile(ResultItem item) {
    // The item is marked deleted right after its path is handed over. Nothing here checks that the
    // file is actually gone.
    ScanCommon.startBackgroundTask(item.fullPath);
    item.isDeleted = true;
  }

  @Override
  public int getCount() {
    // For example, 5 items with a footer text give 6 rows, the sixth being the footer; without a
    // footer text there are 5 rows.
    return items.size() + (footerText != 0 ? 1 : 0);
  }

  @Override
  public Object getItem(int position) {
    // The footer position has no item, so it yields null.
    return position < items.size() ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // Lets the list recycle footer views and row views separately, although both inflate the same
    // layout.
    return position < items.size() ? ROW : FOOTER;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled view already holds the layout. Every branch below resets each visibility it
    // changes, so a former footer view can serve as a row and a row view as a footer.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.scan_result_list_item, parent,
          false);
    }
    TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
    View row = convertView.findViewById(R.id.item_container);
    if (position >= items.size()) {
      title.setVisibility(View.VISIBLE);
      // footerText is a string resource id here, so setText(int) looks the string up.
      title.setText(footerText);
      row.setVisibility(View.GONE);
      return convertView;
    }
    row.setVisibility(View.VISIBLE);

    ResultItem item = (ResultItem) items.get(position);
    // The first row of a block carries the block's title.
    if (position == 0 || ((ResultItem) items.get(position - 1)).resultType != item.resultType) {
      // For example, items with resultTypes A, A, B show titles on rows 0 and 2 and hide the title
      // on row 1. A block whose items are split by another type would get a second title.
      title.setVisibility(View.VISIBLE);
      title.setText(blockTitle(item.resultType));
    } else {
      title.setVisibility(View.GONE);
    }

    ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
    TextView name = (TextView) convertView.findViewById(R.id.name);
    TextView desc = (TextView) convertView.findViewById(R.id.desc);
    Button button = (Button) convertView.findViewById(R.id.delete);

    icon.setImageDrawable(getIcon(item));
    // Flaw rows show the file name and the description. Other rows show the app or file name and
    // the virus name, with the category in parentheses when there is one.
    if (item.resultType == ResultItem.RESULTLEAK) {
      name.setText(item.fileName);
      desc.setText(item.description);
    } else {
      name.setText(item.type == VirusItem.VIRUS_PACKAGE ? item.programName : item.fileName);
      desc.setText(item.category != null ? item.virusName + " (" + item.category + ")"
          : item.virusName);
    }
    // Deleted items stay in the list but their text is shown disabled.
    name.setEnabled(!item.isDeleted);
    desc.setEnabled(!item.isDeleted);

    if (item.isDeleted || item.resultType == ResultItem.RESULTLEAK) {
      button.setVisibility(View.GONE);
    } else {
      button.setVisibility(View.VISIBLE);
      // Any type other than a file gets the uninstall label.
      button.setText(item.type == VirusItem.VIRUS_FILE ? R.string.delete : R.string.uninstall);
      // The tag carries the item to onClick. It is set on every bind because the button may be
      // recycled from another row.
      button.setTag(item);
      button.setOnClickListener(this);
    }
    return convertView;
  }

  private String blockTitle(int resultType) {
    if (resultType == ResultItem.RESULTVIRUS) {
      // Each count fills its string's format argument. Any resultType other than virus or flaw
      // gets the pirate title and pirateCount.
      return context.getString(R.string.virus_result, virusCount);
    } else if (resultType == ResultItem.RESULTLEAK) {
      return context.getString(R.string.leak_result, leakCount);
    }
    return context.getString(R.string.pirate_result, pirateCount);
  }

  private Drawable getIcon(ResultItem item) {
    if (item.resultType == ResultItem.RESULTLEAK) {
      return context.getResources().getDrawable(R.drawable.ic_suspicious_applications);
    }
    // Only packages with a name are looked up. A failed lookup is not cached, so it is retried on
    // the next bind.
    if (item.type == VirusItem.VIRUS_PACKAGE && item.packageName != null) {
      Drawable icon = (Drawable) icons.get(item.packageName);
      if (icon == null) {
        try {
          icon = context.getPackageManager().getApplicationIcon(item.packageName);
          icons.put(item.packageName, icon);
        } catch (PackageManager.NameNotFoundException e) {
          // uninstalled: the default icon
        }
      }
      if (icon != null) {
        return icon;
      }
    }
    // Files, packages without a name, and apps that are no longer installed fall back to
    // default_icon.
    return context.getResources().getDrawable(R.drawable.default_icon);
  }

  /**
   * The button of a row: delete the file or open the app's uninstall screen.
   */
  @Override
  public void onClick(View v) {
    ResultItem item = (ResultItem) v.getTag();
    // Only buttons bound in getView carry an item; a click from any other view is ignored.
    if (item == null) {
      return;
    }
    // A file row redraws at once without its button. An app row is left unchanged here, so only
    // updateFooter follows.
    if (item.type == VirusItem.VIRUS_FILE) {
      deleteFile(item);
      notifyDataSetChanged();
    } else {
      ScanCommon.uninstallPackage(item.packageName, context, activity);
    }
    activity.updateFooter();
  }
}
