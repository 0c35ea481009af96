/*
 * Wraps a row's content view in a RelativeLayout and lays a 32dp hot badge over its top-left
 * corner. The adapter toggles the badge and gets the content back through getContent when
 * recycling a row.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nq.sdk.xp.common.util.CommonUtil;

public final class HotIconContainer extends RelativeLayout {

    private Context context;
    
    private View content;
    private ImageView hotIcon;
    
    public HotIconContainer(Context context, View content)
    {
        super(context);
        this.content = content;
        this.context = context;
        
        ImageView hotIcon = new ImageView(this.context);
        LayoutParams layoutParams = new LayoutParams(CommonUtil.dipToPx(this.context, 32),
                CommonUtil.dipToPx(this.context, 32));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, TRUE);
        hotIcon.setLayoutParams(layoutParams);
        hotIcon.setBackgroundDrawable(CommonUtil.loadDrawable("icon_hot.png"));
        this.hotIcon = hotIcon;
        
        this.addView(this.content);
        // The badge is added after the content so it is drawn on top of it.
        this.addView(this.hotIcon);
    }

    public final ImageView getHotIcon() {
        return hotIcon;
    }

    public final View getContent() {
        return content;
    }
    
}
