/*
 * Creates the views of a campaign row header and keeps references to them. The constructor builds
 * a 72dp-tall RelativeLayout with a 48dp icon on the left and an action block on the right, made
 * by createActionLayout. A vertical title and subtitle column sits between them. That column is
 * placed by RelativeLayout rules naming the icon's and the action block's ViewStyles ids, so those
 * ids must be set on those views. CampaignItemView takes the finished views through the getters.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nq.sdk.common.util.ResourceUtil;

public class CampaignItemViews {

    protected ViewStyles style;
    
    private RelativeLayout rootLayout;
    private ImageView icon;
    private LinearLayout textLayout;
    private TextView title;
    private TextView subtitle;
    private Button downloadButton;
    private RelativeLayout actionLayout;

    private Context context;
    
    public CampaignItemViews(Context context)
    {
        this.context = context;
        style = ViewStyles.getInstance(this.context);
        
        ImageView iconView = new ImageView(this.context);
        // The icon is 48dp square and vertically centred, with 12dp on each side. Its id is the
        // anchor for the text column's RIGHT_OF rule.
        LayoutParams ivLayoutParams = new LayoutParams(style.dpToPx(48), style.dpToPx(48));
        ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ivLayoutParams.setMargins(style.dpToPx(12), 0, style.dpToPx(12), 0);
        iconView.setLayoutParams(ivLayoutParams);
        iconView.setId(ViewStyles.iconViewId);
        this.icon = iconView;
        
        TextView titleView = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.titleTextSize);
        titleView.setTextColor(ViewStyles.titleColor);
        // Title and subtitle are held to one line each and cut with an ellipsis at the end, so
        // long text cannot push past the row's fixed height.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        this.title = titleView;
        
        TextView subtitleView = new TextView(this.context);
        LinearLayout.LayoutParams subtitleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.setMargins(0, style.dpToPx(6), 0, 0);
        subtitleView.setLayoutParams(subtitleLayoutParams);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.subtitleTextSize);
        subtitleView.setTextColor(ViewStyles.subtitleColor);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TruncateAt.END);
        // The subtitle is hidden by default. The adapter shows it only for campaigns with a
        // non-empty subtitle, and hides it again on a recycled row otherwise.
        subtitleView.setVisibility(View.GONE);
        this.subtitle = subtitleView;
        
        // The action block is built before the text column because createActionLayout also assigns
        // downloadButton and gives the block the id used by the LEFT_OF rule below.
        this.actionLayout = createActionLayout();
        
        LinearLayout textlayout = new LinearLayout(this.context, null);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, ViewStyles.iconViewId);
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, ViewStyles.actionLayoutId);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // With both RIGHT_OF and LEFT_OF set, the MATCH_PARENT width fills only the space between
        // icon and action block. The 16dp right margin keeps the text clear of the block.
        textLayoutParams.setMargins(0, 0, style.dpToPx(16), 0);
        textlayout.setOrientation(LinearLayout.VERTICAL);
        textlayout.setLayoutParams(textLayoutParams);
        this.textLayout = textlayout;
        
        this.textLayout.addView(this.title);
        this.textLayout.addView(this.subtitle);
        
        RelativeLayout rootlayout = new RelativeLayout(context);
        // The height is fixed at 72dp so rows stay uniform whatever their text; with a density of
        // 2.0 that is 144 pixels.
        AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, style.dpToPx(72));
        rootlayout.setLayoutParams(rootLayoutParams);
        this.rootLayout = rootlayout;
        
        // RelativeLayout resolves its rules by id at layout time, so the text column can be added
        // after the views it is positioned against.
        this.rootLayout.addView(this.icon);
        this.rootLayout.addView(this.actionLayout);
        this.rootLayout.addView(this.textLayout);
        
    }
    
    /**
     * Builder for the right-hand block, open to overriding. An override must still assign
     * downloadButton, since nothing else sets it. It must also give the returned layout
     * ViewStyles.actionLayoutId, or the text column's LEFT_OF rule has no anchor.
     */
    protected RelativeLayout createActionLayout()
    {
        RelativeLayout layout = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(0, 0, style.dpToPx(12), 0);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The block and its button are made non-focusable. A focusable child in a ListView row
        // would otherwise take focus and stop the row itself from receiving clicks.
        layout.setFocusable(false);
        
        Button downloadButton = new Button(context);
        LayoutParams downloadLayoutParams = new LayoutParams(style.dpToPx(24), style.dpToPx(24));
        downloadLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        downloadButton.setLayoutParams(downloadLayoutParams);
        downloadButton.setId(ViewStyles.downloadButtonId);
        downloadButton.setPadding(0, 0, 0, 0);
        // The background switches between the two named images by press state. The button is 24dp
        // square with no padding, so the image fills it.
        downloadButton.setBackgroundDrawable(ButtonStateView.createStateDrawableFromNames("btn_download_default.png", "btn_download_click.png"));
        downloadButton.setTextColor(ViewStyles.buttonTextColor);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        downloadButton.setClickable(true);
        downloadButton.setFocusable(false);
        this.downloadButton = downloadButton;
        
        TextView actionText = new TextView(context);
        actionText.setId(ViewStyles.actionTextId);
        LayoutParams actionLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionLayoutParams.setMargins(0, style.dpToPx(3), 0, 0);
        // The caption sits 3dp below the button and is centred under it, found through the id set
        // on the button above.
        actionLayoutParams.addRule(RelativeLayout.BELOW, downloadButton.getId());
        actionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionText.setLayoutParams(actionLayoutParams);
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewStyles.buttonTextSize);
        actionText.setText(ResourceUtil.getString(context, "sdk_set_free"));
        actionText.setTextColor(ViewStyles.buttonTextColor);
        
        layout.addView(downloadButton);
        layout.addView(actionText);
        // This id is the anchor for the text column's LEFT_OF rule in the constructor.
        layout.setId(ViewStyles.actionLayoutId);
        
        return layout;
    }

    public final RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public final ImageView getIcon() {
        return icon;
    }

    public final TextView getTitle() {
        return title;
    }

    public final TextView getSubtitle() {
        return subtitle;
    }

    public final LinearLayout getTextLayout() {
        return textLayout;
    }

    public final Button getDownloadButton() {
        return downloadButton;
    }

    public final RelativeLayout getActionLayout() {
        return actionLayout;
    }

}
