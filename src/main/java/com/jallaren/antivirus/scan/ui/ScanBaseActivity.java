package com.jallaren.antivirus.scan.ui;

import android.os.Bundle;

import com.jallaren.antivirus.BaseActivity;

public abstract class ScanBaseActivity extends BaseActivity {

  /**
   * stopped is true at creation and after the session ends, and false while a session runs.
   */
  protected boolean stopped = true;

  @Override
  public void onSessionStart() {
    stopped = false;
  }

  @Override
  public void onSessionEnd() {
    stopped = true;
  }

  public void onSessionReset() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.stopped = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
