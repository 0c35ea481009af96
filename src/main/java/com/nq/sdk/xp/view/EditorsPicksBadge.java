/*
 * Builds the action layout for DownloadButtonView items. It is a right-aligned, vertically centred
 * RelativeLayout holding one 28dp-high TextView with the text "Editor's Picks". The TextView's
 * background is a nine-patch drawable decoded from the promotion-flag9.png asset. The owner view
 * supplies the context and resources. The layout is tagged with ViewStyles.actionLayoutId and the
 * text view with ViewStyles.titleId.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nq.sdk.xp.common.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;

final class EditorsPicksBadge extends CampaignItemViews {
    final DownloadButtonView owner;
    
    public EditorsPicksBadge(final DownloadButtonView owner, final Context context) {
        super(context);
        this.owner = owner;
    }
    
    @Override
    protected final RelativeLayout createActionLayout() {
        final RelativeLayout layout = new RelativeLayout(owner.getContext());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(0, 0, this.style.dpToPx(1.0f), 0);
        layout.setGravity(11);
        layout.setFocusable(false);
        final TextView textView = new TextView(owner.getContext());
        final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.style.dpToPx(28.0f));
        layoutParams2.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(layoutParams2);
        textView.setId(ViewStyles.titleId);
        textView.setTextColor(ViewStyles.whiteColor);
        textView.setTextSize(12.0f);
        final InputStream is = CommonUtil.openAsset("promotion-flag9.png");
        // The bitmap is fully decoded before the stream is closed; a failure on close is only
        // printed.
        final Bitmap decodeStream = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The drawable uses the bitmap's nine-patch chunk and an empty padding Rect; the text
        // insets come from setPadding on the next line instead.
        textView.setBackgroundDrawable(new NinePatchDrawable(owner.getResources(), decodeStream, decodeStream.getNinePatchChunk(), new Rect(), ""));
        // The insets are 15dp on the left, 5dp on top and bottom, and 12dp on the right.
        textView.setPadding(this.style.dpToPx(15.0f), this.style.dpToPx(5.0f), this.style.dpToPx(12.0f), this.style.dpToPx(5.0f));
        textView.setText("Editor's Picks");
        layout.addView(textView);
        layout.setId(ViewStyles.actionLayoutId);
        return layout;
    }
}
