/*
 * Builds one campaign list row as a vertical LinearLayout: a fixed-height header with icon, texts
 * and action button, then a full-width description line below it. The constructor sets the
 * nine-patch background and the row's layout params. It then calls bindViews, which gets the
 * header from a CampaignItemViews factory and keeps references to its parts, and addChildViews,
 * which attaches them. The getters expose those parts so the list adapter can fill in each
 * campaign's icon, texts and click handlers.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nq.sdk.xp.common.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;

public class CampaignItemView extends LinearLayout {
    
    protected Context context;
    protected ViewStyles style;
    
    protected RelativeLayout rootLayout;
    protected LinearLayout textLayout;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected Button actionButton;
    protected RelativeLayout actionLayout;
    protected TextView descriptionView;
    
    public CampaignItemView(Context context)
    {
        super(context);
        this.context = context;
        this.style = ViewStyles.getInstance(this.context);
        
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // The asset is decoded and wrapped with its own nine-patch chunk, so the background
        // stretches with the row. The stream is closed after decoding, and a close failure is only
        // printed.
        InputStream is = CommonUtil.openAsset("bg9.png");
        Bitmap bmp = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.setBackgroundDrawable(new NinePatchDrawable(getResources(), bmp, bmp.getNinePatchChunk(), new Rect(), ""));
        
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        
        // bindViews must run before addChildViews, because rootLayout and descriptionView stay
        // null until bindViews assigns them. Both methods can be overridden and are called from
        // the constructor, so an override runs before a subclass's own field initializers.
        this.bindViews();
        this.addChildViews();
    }
    
    /**
     * Only rootLayout and descriptionView are added to this view later. The other references point
     * at views already nested inside rootLayout and are kept only so the getters can reach them.
     */
    protected void bindViews()
    {
        CampaignItemViews itemViews = createItemViews();
        this.rootLayout = itemViews.getRootLayout();
        
        this.textLayout = itemViews.getTextLayout();
        
        this.iconView = itemViews.getIcon();
        
        this.titleView = itemViews.getTitle();
        
        this.subtitleView = itemViews.getSubtitle();
        
        this.actionLayout = itemViews.getActionLayout();
        
        this.actionButton = itemViews.getDownloadButton();
        
        this.descriptionView = createDescriptionView();
    }
    
    protected void addChildViews()
    {
        this.addView(this.rootLayout);
        this.addView(this.descriptionView);
    }
    
    /**
     * Factory hook for the header. A subclass can return its own CampaignItemViews to change the
     * header while keeping this view's wiring.
     */
    protected CampaignItemViews createItemViews() {
        return new CampaignItemViews(this.context);
    }
    
    protected TextView createDescriptionView()
    {
        TextView desTextView = new TextView(this.context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margins are 12dp on the left, right and bottom and none on top, so the text sits
        // directly under the header.
        layoutParams.setMargins(this.style.dpToPx(12), 0, this.style.dpToPx(12), this.style.dpToPx(12));
        desTextView.setLayoutParams(layoutParams);
        desTextView.setTextColor(ViewStyles.descriptionColor);
        desTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.descriptionTextSize);
        return desTextView;
    }

    public final Button getActionButton() {
        return actionButton;
    }

    public final ImageView getIconView() {
        return iconView;
    }

    public final TextView getDescriptionView() {
        return descriptionView;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    public final TextView getSubtitleView() {
        return subtitleView;
    }
}
