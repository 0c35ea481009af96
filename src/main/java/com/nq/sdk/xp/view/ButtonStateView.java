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
     * EMPTY_STATE_SET, which matches anything, must stay last. Pressed and focused states
     * show pressed; the others show normal.
     */
    public static StateListDrawable createStateDrawable(final Drawable normal, final Drawable pressed) {
        final StateListDrawable list = new StateListDrawable();
        list.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        list.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
        list.addState(View.ENABLED_STATE_SET, normal);
        list.addState(View.FOCUSED_STATE_SET, pressed);
        list.addState(View.EMPTY_STATE_SET, normal);
        return list;
    }

    /**
     * Same order as createStateDrawable, with drawables loaded by name.
     */
    public static StateListDrawable createStateDrawableFromNames(final String normalName, final String pressedName) {
        final StateListDrawable list = new StateListDrawable();
        final Drawable normal = CommonUtil.loadDrawable(normalName);
        final Drawable focused = CommonUtil.loadDrawable(pressedName);
        // pressedName is loaded twice, so the pressed and focused entries hold separate Drawable
        // objects.
        final Drawable pressed = CommonUtil.loadDrawable(pressedName);
        list.addState(View.PRESSED_ENABLED_STATE_SET, pressed); // android.R.attr.state_pressed + android.R.attr.state_enabled
        list.addState(View.ENABLED_FOCUSED_STATE_SET, focused); // android.R.attr.state_enabled + android.R.attr.state_focused
        list.addState(View.ENABLED_STATE_SET, normal); // android.R.attr.state_enabled
        list.addState(View.FOCUSED_STATE_SET, focused); // android.R.attr.state_focused
        list.addState(View.EMPTY_STATE_SET, normal); // default
        return list;
    }
}
