/*
 * Campaign item that adds a full-width download button below the views built by CampaignItemView,
 * along with a hidden promotion image. bindViews runs the parent binding, applies padding through
 * applyPadding, builds the button once and exposes it as actionButton. addChildViews then appends
 * that button after the parent's children. createItemViews is final and always returns an
 * EditorsPicksBadge, so every subclass gets the Editor's Picks action layout.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nq.sdk.common.util.ResourceUtil;
import com.nq.sdk.xp.common.util.CommonUtil;

public class DownloadButtonView extends CampaignItemView {
    private Button downloadButton;
    /**
     * bindViews replaces this with a new ImageView set to GONE; DownloadBannerView swaps in a
     * visible one of its own.
     */
    protected ImageView promotionImageView;

    public DownloadButtonView(final Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Padding is applied after the parent's binding and before the button is built; subclasses
        // change it by overriding applyPadding.
        applyPadding();

        // The button is built only once. A later bindViews call reuses it, but promotionImageView is
        // replaced each time.
        if (this.downloadButton == null) {
            (this.downloadButton = new Button(this.getContext())).setText(ResourceUtil.getString(this.getContext(), "sdk_download_free"));
            this.downloadButton.setTextColor(Color.WHITE);
            // setTextSize without a unit argument reads largeTextSize as sp.
            this.downloadButton.setTextSize(ViewStyles.largeTextSize);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            final int dpToPx = this.style.dpToPx(12.0f);
            // The button gets 12dp margins on the left, right and bottom, with none on top.
            layoutParams.setMargins(dpToPx, 0, dpToPx, dpToPx);
            this.downloadButton.setLayoutParams(layoutParams);
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ViewStyles.buttonTextColor);
            gradientDrawable.setCornerRadius(this.style.dpToPx(2.0f));
            final GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(ViewStyles.borderColor);
            gradientDrawable2.setCornerRadius(this.style.dpToPx(2.0f));
            this.downloadButton.setBackgroundDrawable(ButtonStateView.createStateDrawable(gradientDrawable, gradientDrawable2));

        }

        // After binding, actionButton always refers to the single cached button.
        this.actionButton = this.downloadButton;
        (this.promotionImageView = new ImageView(this.getContext())).setVisibility(View.GONE);
    }

    @Override
    protected void addChildViews() {
        super.addChildViews();
        // This relies on bindViews having set actionButton first.
        this.addView(this.actionButton);
    }

    @Override
    protected final CampaignItemViews createItemViews() {
        // The owner view is passed so that the badge builds its views with this view's context and
        // resources.
        return new EditorsPicksBadge(this, super.context);
    }

    @Override
    protected TextView createDescriptionView() {
        final TextView descriptionView = new TextView(this.getContext());
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int dpToPx = this.style.dpToPx(12.0f);
        layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        descriptionView.setLayoutParams(layoutParams);
        descriptionView.setTextColor(ViewStyles.descriptionColor);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.descriptionTextSize);
        return descriptionView;
    }

    protected void applyPadding() {
        // Top padding only; the left, right and bottom padding are reset to 0.
        this.setPadding(0, CommonUtil.dipToPx(this.getContext(), 12.0f), 0, 0);
    }

    public final ImageView getPromotionImageView() {
        return this.promotionImageView;
    }
}
