/*
 * A singleton holding the piracy dialog's fixed view ids, ARGB colors and text size, plus a
 * dp-to-pixel converter. The density multiplier is taken once from the first context passed to
 * getInstance.
 */
package com.nq.sdk.kr.dialogview;

import android.content.Context;

import com.nq.sdk.xp.common.util.CommonUtil;

public final class DialogStyle
{
    private static DialogStyle instance;
    /**
     * Fixed ids that PiracyDialogView uses as RelativeLayout anchors: ICON_ID for the title icon
     * and CONFIRM_ID for the confirm image.
     */
    public static int ICON_ID = 0x000007d1;
    public static int CONFIRM_ID = 0x000007d2;
    /**
     * Colors are ARGB with full alpha (0xff).
     */
    public static int TITLE_COLOR = 0xffff3f03;
    public static int DESCRIPTION_COLOR = 0xff333333;
    public static int CANCEL_COLOR = 0xff666666;
    public static int CONFIRM_COLOR = 0xff689f38;
    public static int TEXT_SIZE = 16;
    private float density;
    private Context context;

    public static synchronized DialogStyle getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DialogStyle(context);
        }
        return instance;
    }

    private DialogStyle(Context context)
    {
        this.context = context;
        // Stores CommonUtil.getOneDpPx(context, 1.0F) as the multiplier used by toPixels.
        density = CommonUtil.getOneDpPx(this.context, 1.0F);
    }

    public final int toPixels(float dp)
    {
        // Truncates toward zero. For example, with density 2.75, 24 dp gives 66 px and 17 dp gives
        // 46.75, cut to 46.
        return (int) (density * dp);
    }
}
