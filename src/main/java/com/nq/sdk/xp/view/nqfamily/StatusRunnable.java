/*
 * Runnable that applies one download status to a progress icon's widgets: STOP hides the bar,
 * percent text and action image, while DOWNLOADING and PAUSE show all three and differ only in the
 * action drawable.
 */
package com.nq.sdk.xp.view.nqfamily;

import android.view.View;

import com.nq.sdk.xp.common.util.CommonUtil;

final class StatusRunnable implements Runnable {
  final ProgressIcon.Status status;
  final ProgressIcon icon;

  StatusRunnable(ProgressIcon icon, ProgressIcon.Status status) {
    this.icon = icon;
    this.status = status;
  }

  @Override
  public final void run() {
    // Any status other than these three reaches default and leaves the widgets unchanged.
    switch (this.status) {
      case STOP:
        // INVISIBLE keeps each widget's layout space, so hiding them does not move the rest of the
        // icon.
        icon.progressBar.setVisibility(View.INVISIBLE);
        icon.percentText.setVisibility(View.INVISIBLE);
        icon.actionImage.setVisibility(View.INVISIBLE);
        break;
      case DOWNLOADING:
        icon.progressBar.setVisibility(View.VISIBLE);
        icon.percentText.setVisibility(View.VISIBLE);
        icon.actionImage.setVisibility(View.VISIBLE);
        icon.actionImage.setImageDrawable(CommonUtil.loadDrawable("nqfamily/pause.png"));
        break;
      case PAUSE :
        icon.progressBar.setVisibility(View.VISIBLE);
        icon.percentText.setVisibility(View.VISIBLE);
        icon.actionImage.setVisibility(View.VISIBLE);
        icon.actionImage.setImageDrawable(CommonUtil.loadDrawable("nqfamily/start.png"));
        break;
      default:
        break;
    }
  }
}
