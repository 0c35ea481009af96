/*
 * A Runnable bound to the scan screen. Each run restarts the alarm animation on the scan icon.
 */
package com.jallaren.antivirus.scan.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.jallaren.antivirus.R;

/**
 * Once a threat is found, the scan icon turns with the alarm animation.
 */
final class AlarmAnimationStarter implements Runnable {

  final ScanActivity activity;

  AlarmAnimationStarter(ScanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    View icon = activity.findViewById(R.id.scan);
    // A missing icon or a finishing screen is skipped, so no animation starts on a view that is
    // going away.
    if (icon != null && !activity.isFinishing()) {
      // Clearing first stops whatever animation the icon runs before the alarm one is started.
      icon.clearAnimation();
      icon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alarm_anim));
    }
  }
}
