package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.nq.sdk.xp.common.util.CommonUtil;

/**
 * Holds static StateListDrawable builders. Calling them needs no instance.
 */
public final class ButtonStateView extends View {
    public ButtonStateView(final Context context) {
        super(context);
    }

    /**
     * StateListDrawable uses the first entry that matches, so specific states come first and
     * EMPTY_STATE_SET, which matches anything, must stay last. Pressed or focused shows drawable2;
     * otherwise drawable is shown.
     */
    public static StateListDrawable createStateDrawable(final Drawable drawable, final Drawable drawable2) {
        final StateListDrawable list = new StateListDrawable();
        list.addState(View.PRESSED_ENABLED_STATE_SET, drawable2);
        list.addState(View.ENABLED_FOCUSED_STATE_SET, drawable2);
        list.addState(View.ENABLED_STATE_SET, drawable);
        list.addState(View.FOCUSED_STATE_SET, drawable2);
        list.addState(View.EMPTY_STATE_SET, drawable);
        return list;
    }

    /**
     * Same order as createStateDrawable, with drawables loaded by name.
     */
    public static StateListDrawable createStateDrawableFromNames(final String s, final String s2) {
        final StateListDrawable list = new StateListDrawable();
        final Drawable loadDrawable = CommonUtil.loadDrawable(s);
        final Drawable loadDrawable2 = CommonUtil.loadDrawable(s2);
        // s2 is loaded twice, so the pressed and focused entries hold separate Drawable objects.
        final Drawable loadDrawable3 = CommonUtil.loadDrawable(s2);
        list.addState(View.PRESSED_ENABLED_STATE_SET, loadDrawable3); // android.R.attr.state_pressed + android.R.attr.state_enabled
        list.addState(View.ENABLED_FOCUSED_STATE_SET, loadDrawable2); // android.R.attr.state_enabled + android.R.attr.state_focused
        list.addState(View.ENABLED_STATE_SET, loadDrawable); // android.R.attr.state_enabled
        list.addState(View.FOCUSED_STATE_SET, loadDrawable2); // android.R.attr.state_focused
        list.addState(View.EMPTY_STATE_SET, loadDrawable); // default
        return list;
    }
}
