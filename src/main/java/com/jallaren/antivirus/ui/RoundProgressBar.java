/*
 * Draws progress as a ring in the largest square inside the padding; the setters store a value and
 * invalidate, and onDraw turns progress over max into a sweep angle.
 */
package com.jallaren.antivirus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: the progress is drawn as an arc, clockwise from the top, over the
 * view's background.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private int maxProgress = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
		invalidate();
	}

	/** Values outside 0..max are held at the ends. */
	public void setProgress(int value) {
		// The clamp uses maxProgress as it is now, so set the max before the value.
		if (value < 0) {
			value = 0;
		} else if (value > maxProgress) {
			value = maxProgress;
		}
		progress = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn at zero progress, and a max of zero or less is skipped so the division
		// below never divides by zero.
		if (maxProgress <= 0 || progress == 0) {
			return;
		}
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// E.g. a 200 by 100 view without padding: size 100, stroke 10, left 50, top 0, and bounds
		// 55,5 to 145,95, inset by half the stroke so the ring stays inside.
		float stroke = size / 10;
		paint.setStrokeWidth(stroke);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		arcBounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
		// Starts at -90 degrees, the top; 25 of 100 sweeps 90 degrees to the right side.
		canvas.drawArc(arcBounds, -90, 360f * progress / maxProgress, false, paint);
	}
}
