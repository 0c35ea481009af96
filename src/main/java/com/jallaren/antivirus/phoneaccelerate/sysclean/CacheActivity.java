/*
 * Shows the apps whose cache a scan finds and lets the user clear them. onCreate builds the list,
 * starts the CacheManager scan and shows a loading dialog. Results come back through CacheHandler
 * messages and the posted CacheRefreshTask, and both write this activity's package-private fields
 * directly. The clear button hands off to CacheManager.freeStorage, whose completion arrives as a
 * message to the same handler.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.dialog.LoadingDialog;

import java.util.ArrayList;

public class CacheActivity extends BaseActivity {
  CacheManager cacheManager;
  /**
   * Holds the list behind the adapter; CacheRefreshTask replaces it with a fresh snapshot from
   * CacheManager on each refresh.
   */
  ArrayList items;
  ListView listView;
  CacheAdapter adapter;
  TextView summaryText;
  TextView emptyView;
  Button clearButton;

  int itemCount;
  String totalSizeText;
  LoadingDialog progressDialog = null;
  boolean firstLoad;
  RelativeLayout footerLayout = null;

  private Runnable updateTask = new CacheRefreshTask(this);
  /**
   * Created along with the activity, so it uses the main thread's looper, and messages sent from
   * binder callbacks are handled on the UI thread.
   */
  private Handler handler = new CacheHandler(this);

  /**
   * Turns size text into whole kilobytes by its unit suffix. For example, "1.5GB" becomes
   * 1.5*1024*1024 = 1572864, "12.7MB" becomes 13004, "300.5KB" keeps "300" and "2048B" becomes
   * "2". Text with no known suffix comes back unchanged, and if parsing fails the string is
   * returned with its suffix already stripped.
   */
  public static String sizeToKilobytes(String size) {
    try {
      // format gigabyte
      if (size.endsWith("GB")) {
        // remove last two characters
        size = size.substring(0, size.length() - 2);
        // to kilobytes
        long bytes = (long) (Float.valueOf(size) * 1024 * 1024);
        size = Long.toString(bytes);
      }
      // format megabyte
      else if (size.endsWith("MB")) {
        // remove last two characters
        size = size.substring(0, size.length() - 2);
        // to kilobytes
        long bytes = (long) (Float.valueOf(size) * 1024);
        size = Long.toString(bytes);
      }
      // format kilobyte
      else if (size.endsWith("KB")) {
        // remove last two characters
        size = size.substring(0, size.length() - 2);
        // keep the integer part
        int idx = size.indexOf(".");
        // idx > 0 keeps a value such as ".5" whole, since cutting at index 0 would leave an empty
        // string.
        if (idx > 0) {
          size = size.substring(0, idx);
        }
      }
      // format byte
      else if (size.endsWith("B")) {
        // remove last one character
        size = size.substring(0, size.length() - 1);
        // to kilobytes
        long bytes = (long) (Float.valueOf(size) / 1024);
        size = Long.toString(bytes);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    return size;
  }

  /**
   * The dialog is created once and reused; it can't be cancelled by the user, so it stays until
   * CacheRefreshTask or onDestroy dismisses it.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new LoadingDialog(this);
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.keybind_dialog_content));
    }
    progressDialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.cache_activity);

    TextView titleTextView = (TextView) findViewById(R.id.nq_common_title_text);
    titleTextView.setText(R.string.accelerate_sysclean);
    emptyView = (TextView) findViewById(R.id.cache_empty);
    listView = (ListView) findViewById(R.id.cache_list);
    footerLayout = (RelativeLayout) findViewById((R.id.cache_bottom));
    summaryText = (TextView) findViewById(R.id.cache_bottom_text);
    clearButton = (Button) findViewById(R.id.cache_bottom_btn);

    items = new ArrayList(20);
    // The adapter starts on this same list, which stays empty until the first refresh.
    adapter = new CacheAdapter(context, items);
    cacheManager = new CacheManager(CacheActivity.this, context, handler,
        updateTask);

    // check param
    String type = this.getIntent().getStringExtra("type");
    // Any type other than "cache" attaches the adapter now; with "cache", the list has no adapter
    // until CacheRefreshTask attaches it.
    if (type == null || !type.equals("cache")) {
      listView.setAdapter(adapter);
    }

    // scan only sends one size query per installed app. Results reach the UI through handler,
    // which can't run them before onCreate returns, so the dialog is shown before any refresh
    // dismisses it.
    cacheManager.scan(true);
    clearButton.setOnClickListener(new ClearClickListener(this));

    showProgressDialog();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Release stops a scan that is still sending queries. It also drops the activity reference, so
    // no refresh is posted after this, and the loading dialog is dismissed here.
    if (cacheManager != null) {
      cacheManager.release();
      cacheManager = null;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
