/*
 * Animator listener tied to the report activity. When the animation starts it makes the summary
 * text and the given view visible. When it ends it clears the action text's animation and starts
 * the check; cancel and repeat do nothing.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

class FadeAnimatorListener implements AnimatorListener {
	final SecurityReportActivity activity;
	protected View view;
	public FadeAnimatorListener(SecurityReportActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.actionText.clearAnimation();
		activity.startCheck();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {
		activity.summaryText.setVisibility(View.VISIBLE);
		this.view.setVisibility(View.VISIBLE);

	}
}
