/*
 * Animates this layout's own scroll offset with a Scroller. animateScrollTo and smoothScrollBy
 * start from where the last animation ends, and computeScroll applies each frame's position until
 * the scroller finishes.
 */
package com.jallaren.antivirus.protection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class DeleteImageScrollLayout extends LinearLayout {
    private Scroller scroller;

    public DeleteImageScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void animateScrollTo(int toXDelta, int toYDelta) {
        // Subtracting the last final position from the target gives the delta, so a call made
        // mid-animation retargets the scroll instead of adding to it.
        smoothScrollBy(toXDelta - scroller.getFinalX(), toYDelta - scroller.getFinalY());
    }

    public void smoothScrollBy(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
