/*
 * Decides how to fetch a family app when its entry is clicked: with a market app available it
 * opens the market details page, otherwise it hands the package name to the view's direct APK
 * download.
 */
package com.nq.sdk.xp.view.nqfamily;

import android.view.View;

import com.nq.sdk.common.app.AppLauncher;
import com.nq.sdk.xp.common.util.Logger;

final class ApkDownloadListener implements View.OnClickListener {
  final String packageName;
  final NqFamilyView view;

  ApkDownloadListener(NqFamilyView view, String packageName) {
    this.view = view;
    this.packageName = packageName;
  }

  @Override
  public final void onClick(View v) {
    // Without a market app the APK is downloaded directly
    if (!AppLauncher.isMarketAvailable(this.view.getContext())) {
      this.view.onClickApkDownloadItem(packageName);
      Logger.log("install by apk");
    } else {
      // The package name is appended to the market details link, so the market shows the page for
      // that exact package.
      AppLauncher.openUrl("market://details?id=" + packageName, this.view.getContext(), false);
    }
  }
}
