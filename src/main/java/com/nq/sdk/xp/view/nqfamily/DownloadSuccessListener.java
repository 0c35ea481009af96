/*
 * Click handler that forwards a finished download's package name and file path, both captured at
 * construction, to the view's download-success handling.
 */
package com.nq.sdk.xp.view.nqfamily;

import android.view.View;

final class DownloadSuccessListener implements View.OnClickListener {
  final String packageName;
  final String filePath;
  final NqFamilyView view;

  DownloadSuccessListener(NqFamilyView view, String packageName, String filePath) {
    this.view = view;
    this.packageName = packageName;
    this.filePath = filePath;
  }

  @Override
  public final void onClick(View v) {
    this.view.onDownloadSuccess(packageName, filePath);
  }
}
