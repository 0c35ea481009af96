/*
 * Banner form of a campaign item. It stacks an EditorsPicksBadge header, a full-width promotion
 * image scaled from a 344:120 dp ratio, and a 54dp bottom bar. The bar holds a right-aligned
 * download button with the description text to its left. bindViews builds all of these itself
 * without calling the parent's bindViews, so DownloadButtonView's cached button and hidden image
 * are never created for a banner. addChildViews then adds the header, image and bar in that order.
 * applyPadding is overridden to do nothing.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nq.sdk.common.util.ResourceUtil;
import com.nq.sdk.xp.common.util.CommonUtil;

public final class DownloadBannerView extends DownloadButtonView {
    public RelativeLayout bottomBar;

    public DownloadBannerView(final Context context) {
        super(context);
    }

    @Override
    protected final void bindViews() {
        // createItemViews is final in DownloadButtonView, so this is always an EditorsPicksBadge
        // whose action layout is hidden just below.
        final CampaignItemViews itemViews = this.createItemViews();
        this.rootLayout = itemViews.getRootLayout();
        this.textLayout = itemViews.getTextLayout();
        this.iconView = itemViews.getIcon();
        this.titleView = itemViews.getTitle();
        this.subtitleView = itemViews.getSubtitle();
        (this.actionLayout = itemViews.getActionLayout()).setVisibility(View.GONE);
        final ImageView promotionImageView = new ImageView(this.getContext());
        final DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // The image height keeps the 120:344 ratio against the screen width minus 16dp on each
        // side. For example, if dpToPx returns 688, 240 and 32, a 720px screen gives n = 656 and a
        // height of 240 * 656 / 688 = 228px after integer division.
        final int dpToPx = this.style.dpToPx(344.0f);
        final int dpToPx2 = this.style.dpToPx(120.0f);
        final int n = displayMetrics.widthPixels - this.style.dpToPx(16.0f) * 2;
        // Multiplying before dividing keeps precision in the integer result; the width is
        // MATCH_PARENT, so the ratio is taken against n, not the image's measured width.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx2 * n / dpToPx);
        layoutParams.setMargins(this.style.dpToPx(1.0f), CommonUtil.dipToPx(this.getContext(), 0.0f), this.style.dpToPx(1.0f), 0);
        promotionImageView.setLayoutParams(layoutParams);
        promotionImageView.setBackgroundColor(1435866517);
        promotionImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.promotionImageView = promotionImageView;
        final RelativeLayout parent = new RelativeLayout(this.getContext());
        // The bar has a fixed height of 54dp and centres its children vertically.
        parent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.style.dpToPx(54.0f)));
        parent.setGravity(Gravity.CENTER_VERTICAL);
        parent.setFocusable(false);
        this.bottomBar = parent;
        final Button button = new Button(this.getContext());
        final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(this.style.dpToPx(80.0f), this.style.dpToPx(30.0f));
        // The button is 80x30dp with 12dp side margins.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams2.setMargins(this.style.dpToPx(12.0f), 0, this.style.dpToPx(12.0f), 0);
        button.setPadding(0, 0, 0, 0);
        button.setLayoutParams(layoutParams2);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.buttonTextSize);
        button.setTextColor(ViewStyles.whiteColor);
        button.setText(ResourceUtil.getString(this.getContext(), "sdk_download_free"));
        // The description below sits LEFT_OF this id, so the button must carry it.
        button.setId(ViewStyles.subtitleId);
        // The normal state is filled with buttonTextColor, and the pressed and focused states with
        // borderColor; both use 2dp corners.
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ViewStyles.buttonTextColor);
        gradientDrawable.setCornerRadius(this.style.dpToPx(2.0f));
        final GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(ViewStyles.borderColor);
        gradientDrawable2.setCornerRadius(this.style.dpToPx(2.0f));
        button.setBackgroundDrawable(ButtonStateView.createStateDrawable(gradientDrawable, gradientDrawable2));
        this.actionButton = button;
        this.descriptionView = this.createDescriptionView();
        // The button and the description must share the same RelativeLayout so that the LEFT_OF
        // rule can find the button as a sibling.
        this.bottomBar.addView(this.actionButton);
        this.bottomBar.addView(this.descriptionView);
    }

    @Override
    protected final void addChildViews() {
        // super.addChildViews is not called; it would add actionButton again, and the button
        // already has bottomBar as its parent.
        this.addView(this.rootLayout);
        this.addView(this.promotionImageView);
        this.addView(this.bottomBar);
    }

    @Override
    protected final TextView createDescriptionView() {
        final TextView descriptionView = new TextView(this.getContext());
        // A MATCH_PARENT width combined with LEFT_OF fills the space from the 12dp left margin up
        // to the button.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, ViewStyles.subtitleId);
        layoutParams.setMargins(this.style.dpToPx(12.0f), 0, 0, 0);
        descriptionView.setLayoutParams(layoutParams);
        descriptionView.setTextColor(ViewStyles.descriptionColor);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.descriptionTextSize);
        return descriptionView;
    }

    /**
     * Replaces the parent's 12dp top padding with no padding change at all.
     */
    @Override
    protected final void applyPadding() {
    }
}
