/*
 * Builds nineoldandroids animations for report rows: a slide-up with fade-in, or a plain fade-in.
 * Each has its own duration, start delay and optional listener, and playAnimators starts any
 * number of them together.
 */
package com.jallaren.antivirus.securityreport;

import android.os.Build;
import android.view.View;

import com.jallaren.antivirus.BaseActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.animation.AnimatorProxy;

public class ReportAnimator {
	private BaseActivity activity;

	public ReportAnimator() {
	}

	public ReportAnimator(BaseActivity activity) {
		this.activity = activity;
	}

	public void playAnimators(ObjectAnimator... animators) {
		// A null or empty argument plays nothing.
		if (animators == null || animators.length == 0) {
			return;
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();

	}

	public ObjectAnimator createSlideAnimator(View view, int duration,
			int delay, Animator.AnimatorListener animatorListener) {
		PropertyValuesHolder propertySlide;
		PropertyValuesHolder propertyFade;
		ObjectAnimator animator;
		// Moves the view from 200 pixels below its place up into position while alpha rises from 0
		// to 1.
		propertySlide = PropertyValuesHolder.ofFloat("translationY", 200, 0);
		propertyFade = PropertyValuesHolder.ofFloat("alpha", 0, 1);

		// older platforms need the proxy to animate view properties
		if (Build.VERSION.SDK_INT <= 10) {
			// On these versions the proxy applies translation and alpha to the view. Alpha is
			// zeroed at once, so the view stays hidden during the start delay.
			AnimatorProxy proxy = AnimatorProxy.wrap(view);
			proxy.setAlpha(0);
			animator = ObjectAnimator.ofPropertyValuesHolder(proxy,
					propertySlide, propertyFade).setDuration(duration);
		} else {
			animator = ObjectAnimator.ofPropertyValuesHolder(view,
					propertySlide, propertyFade).setDuration(duration);
		}

		// The delay and the listener apply to the whole slide, with both properties animating
		// together.
		animator.setStartDelay(delay);
		if (animatorListener != null)
			animator.addListener(animatorListener);
		return animator;
	}

	public ObjectAnimator createFadeAnimator(View view, int duration,
			int delay, Animator.AnimatorListener animatorListener) {
		// Animates the view itself, without the proxy the slide uses, and does not preset alpha
		// before the delay.
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0,
				1);
		fadeAnimator.setDuration(duration);
		fadeAnimator.setStartDelay(delay);
		if (animatorListener != null)
			fadeAnimator.addListener(animatorListener);
		return fadeAnimator;
	}
}
