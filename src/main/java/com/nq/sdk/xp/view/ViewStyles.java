/*
 * Holds shared view ids, colours and text sizes as static fields. One lazily created instance
 * converts dp to pixels, using a density taken from the first context passed in.
 */
package com.nq.sdk.xp.view;

import android.content.Context;

import com.nq.sdk.xp.common.util.CommonUtil;

public final class ViewStyles {

    private Context context;
    private float density;
    
    private static ViewStyles instance;
    
    /**
     * id for dynamic created views
     */
    public static int iconViewId = 1001;
    /**
     * RelativeLayout rules find their anchors by id, so each id must differ from the others used
     * in the same layout.
     */
    public static int downloadButtonId = 1002;
    public static int actionLayoutId = 1003;
    public static int actionTextId = 1004;
    
    public static int titleId = 1005;
    public static int subtitleId = 1006;
    
    public static int hotIconId = 1007;
    public static int promotionIconId = 1008;
    
    public static int listViewId = 1009;
    
    /**
     * Text color
     */
    public static int titleColor = 0xFF3C3C3C;
    public static int descriptionColor = 0xFF666666;
    public static int lightColor = 0xFFEEEEEE;
    public static int whiteColor = 0xFFFFFFFF;
    
    public static int accentColor = 0xFF3C3C3C;
    
    public static int subtitleColor = 0xFF949494;
    
    public static int borderColor = 0xFF57A239;
    public static int buttonTextColor = 0xFF76BB5B;
    
    /**
     * Text size
     */
    public static int descriptionTextSize = 14;
    /**
     * The views that read these sizes apply them as sp. Like the colours, they are read when a
     * view is built, so a change affects only views created afterwards.
     */
    public static int titleTextSize = 16;
    public static int subtitleTextSize = 12;
    public static int buttonTextSize = 12;
    
    public static int smallTextSize = 14;
    public static int mediumTextSize = 14;
    public static int largeTextSize = 16;
    
    private ViewStyles(Context context)
    {
        this.context = context;
        density = CommonUtil.getOneDpPx(this.context, 1);
    }
    
    /**
     * The first caller's context is kept, and later calls return the same instance whatever
     * context they pass. Synchronization stops two threads from each creating an instance.
     */
    public static synchronized ViewStyles getInstance(Context context)
    {
        if (instance == null) {
            instance = new ViewStyles(context);
        }
        return instance;
    }
        
    public final int dpToPx(float dp) {
         // The cast truncates toward zero: with a density of 1.5, 12dp gives 18 pixels but 3dp
         // gives 4, with 4.5 cut down.
         return (int) (density * dp);
    }
}
