/*
 * Lets a view stay hidden until its nineoldandroids animation begins, then shows it. At the end
 * the view's animation is cleared. Cancel and repeat need no action here.
 */
package com.jallaren.antivirus;

import android.app.Activity;
import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Makes the animated view visible when its animation starts and clears the animation at the
 * end, unless the screen is already closing.
 */
public class ViewAnimatorListener implements Animator.AnimatorListener {
	final Activity activity;
	final View view;

	public ViewAnimatorListener(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Both callbacks test isFinishing, so the views of a closing screen are left untouched.
		if (!activity.isFinishing()) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!activity.isFinishing()) {
			view.clearAnimation();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
