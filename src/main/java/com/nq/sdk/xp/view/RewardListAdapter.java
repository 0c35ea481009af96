/*
 * Builds one list row per campaign entirely in code: an info bar with a 48dp logo and a title and
 * description column, above an action bar with a framed button and a gift label. Logos come from a
 * file in the AppStorage directory named after the URL's last segment; when that file is missing,
 * getView starts a LogoDownloadTask, records it in rewardView.mGetBitmapTask and shows defaultIcon
 * meanwhile. Campaigns are read by position on each call, and every row wires a
 * ButtonClickListener to its button and an ItemClickListener to the whole row, both bound to that
 * row's CampaignInfo.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nq.sdk.common.util.ResourceUtil;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.download.LogoDownloadTask;
import com.nq.sdk.xp.model.CampaignInfo;
import com.nq.sdk.xp.model.CampaignList;

import java.io.File;

/**
 * Builds each row in code. Every getView call creates a new row and never reuses the view passed
 * in.
 */
final class RewardListAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept as given, not copied, so getCount and getView see whatever the list holds at call time.
     */
    private CampaignList campaigns;
    private Bitmap defaultIcon;
    /**
     * The owning view; getView adds each logo fetch to its mGetBitmapTask and loads the button and
     * gift strings through its context.
     */
    final ListRewardView rewardView;

    /**
     * The cast below needs loadDrawable to return a BitmapDrawable; any other drawable makes
     * construction fail with ClassCastException.
     */
    public RewardListAdapter(final ListRewardView rewardView, final Context context, final CampaignList campaigns) {
        this.rewardView = rewardView;
        this.context = context;
        this.campaigns = campaigns;
        // Decoded once per adapter and reused for rows with no logo, with a logo that fails to
        // decode, or with a logo still downloading.
        this.defaultIcon = ((BitmapDrawable) CommonUtil.loadDrawable("icon_robit.png")).getBitmap();
    }

    public final int getCount() {
        return this.campaigns.size();
    }

    public final Object getItem(final int n) {
        return this.campaigns.get(n);
    }

    public final long getItemId(final int n) {
        // The id is the position itself.
        return n;
    }

    /**
     * viewByPosition is never read, so rows are not recycled: each call builds the full view tree
     * again, and a row scrolled back into view is built anew.
     */
    public final View getView(final int n, View viewByPosition, final ViewGroup viewGroup) {
        Logger.log("ListViewAdapter.getView:" + n);
        final CampaignInfo campaignInfo = (CampaignInfo) campaigns.get(n);
        // Outer row: a vertical stack of the info bar and the action bar, added in that order at
        // the end.
        final LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final RelativeLayout relativeLayout = new RelativeLayout(this.context);
        // Row height is 64dp.
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dipToPx(this.context, 64.0f)));
        relativeLayout.setBackgroundColor(Color.WHITE);
        final ImageView imageView = new ImageView(this.context);
        // The logo is a 48dp square, vertically centred, 16dp from the left edge.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtil.dipToPx(this.context, 48.0f), CommonUtil.dipToPx(this.context, 48.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.setMargins(CommonUtil.dipToPx(this.context, 16.0f), 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        // The logo URL decides both the cache file and whether a download starts; title and
        // description are set as given.
        final String logoUrl = campaignInfo.getLogoUrl();
        // The cache file name is the last path segment, so "img/a.png" gives "a.png". A value
        // without "/" is used whole, because lastIndexOf returns -1. A null URL gives an empty name.
        final String logoFileName = logoUrl == null ? "" : logoUrl.substring(logoUrl.lastIndexOf("/") + 1);
        final StringBuilder logoPath = new StringBuilder();
        // Two logo URLs ending in the same file name share one cached file.
        logoPath.append(AppStorage.getDir(this.context).getPath()).append("/").append(logoFileName);
        Bitmap bitmap;
        // isEmpty is true for null as well as "", so a campaign without a logo URL never checks
        // the cache or starts a download.
        if (TextUtils.isEmpty(logoUrl)) {
            bitmap = this.defaultIcon;
        } else {
            // A cached file that fails to decode falls back to the default icon.
            if (new File(logoPath.toString()).exists()) {
                bitmap = CommonUtil.loadIconBitmap(context, logoPath.toString());
                if (bitmap == null) {
                    bitmap = defaultIcon;
                }
            } else {// fetch the logo in the background; the list is refreshed once it arrives
                final LogoDownloadTask fetchLogo = LogoDownloadTask.fetchLogo(this.context, logoUrl, true, new ImageDownloadCallback(this), 0);
                // The fetch is kept in rewardView.mGetBitmapTask. Any later getView call for this
                // row starts another fetch while the file is still missing.
                rewardView.mGetBitmapTask.add(fetchLogo);
                bitmap = defaultIcon;
            }
            if (bitmap == null) {
                bitmap = this.defaultIcon;
            }
        }
        imageView.setImageBitmap(bitmap);
        // Id 1 is the anchor for the text column's RIGHT_OF rule below.
        imageView.setId(1);
        relativeLayout.addView(imageView);
        final LinearLayout linearLayout2 = new LinearLayout(this.context);
        // Width is the parent width minus 85dp. For example, a 720px parent at density 2 gives 720
        // - 170 = 550px.
        final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewGroup.getWidth() - CommonUtil.dipToPx(this.context, 85.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, 1);
        layoutParams2.addRule(RelativeLayout.LEFT_OF, 3);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // 13dp gaps separate the column from the logo and from whatever sits on its right.
        layoutParams2.setMargins(CommonUtil.dipToPx(this.context, 13.0f), 0, CommonUtil.dipToPx(this.context, 13.0f), 0);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        final TextView textView = new TextView(this.context);
        textView.setLayoutParams(layoutParams2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // -13421773 is 0xFF333333 for the title. The description below uses -6710887, which is
        // 0xFF999999.
        textView.setTextColor(-13421773);
        textView.setText(campaignInfo.getTitle());
        // The title stays on one line and the description on at most two, both cut with an
        // ellipsis at the end.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout2.addView(textView);
        final TextView textView2 = new TextView(this.context);
        textView2.setLayoutParams(layoutParams2);
        textView2.setTextColor(-6710887);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        textView2.setText(campaignInfo.getDescription());
        textView2.setMaxLines(2);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout2.addView(textView2);
        relativeLayout.addView(linearLayout2);
        // Button box: its background shows as a 2px frame around the white 70dp label added below,
        // since the label fills the box except for the padding.
        final RelativeLayout relativeLayout2 = new RelativeLayout(this.context);
        final RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.alignWithParent = true;
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relativeLayout2.setLayoutParams(layoutParams3);
        // These 2s are raw pixels, not passed through dipToPx like the other sizes.
        relativeLayout2.setPadding(2, 2, 2, 2);
        relativeLayout2.setBackgroundColor(-13208365);
        // The gift label below places itself LEFT_OF this id. Each row resolves the id only
        // inside its own RelativeLayout.
        relativeLayout2.setId(ViewStyles.listViewId);
        relativeLayout2.setFocusable(false);
        final TextView textView3 = new TextView(this.context);
        final RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(CommonUtil.dipToPx(this.context, 70.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins(0, 0, 0, 0);
        textView3.setLayoutParams(layoutParams4);
        // 6dp top and bottom padding set the label's height around its 16sp text.
        textView3.setPadding(0, CommonUtil.dipToPx(this.context, 6.0f), 0, CommonUtil.dipToPx(this.context, 6.0f));
        textView3.setGravity(Gravity.CENTER);
        textView3.setBackgroundColor(Color.WHITE);
        // Strings are looked up by resource name, one for the button and one for the gift label.
        textView3.setText(ResourceUtil.getString(rewardView.getContext(), "sdk_btn_reward_get"));
        textView3.setTextColor(-13208365);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // Clickable but not focusable, so the label handles its own clicks without taking focus
        // from the list row.
        textView3.setClickable(true);
        textView3.setFocusable(false);
        relativeLayout2.addView(textView3);
        final TextView textView4 = new TextView(this.context);
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView4.setTextColor(Color.parseColor("#EEB852"));
        textView4.setText(ResourceUtil.getString(rewardView.getContext(), "sdk_txt_reward_gift"));
        textView4.setEllipsize(TextUtils.TruncateAt.END);
        textView4.setGravity(Gravity.CENTER);
        // The gift label spans the width left of the button box, 40dp tall and vertically centred
        // with it.
        final RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dipToPx(this.context, 40.0f));
        layoutParams5.addRule(RelativeLayout.LEFT_OF, ViewStyles.listViewId);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textView4.setLayoutParams(layoutParams5);
        final RelativeLayout relativeLayout3 = new RelativeLayout(this.context);
        final LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Action bar margins: 16dp left, matching the logo's left margin, then 13dp right and 5dp
        // bottom.
        layoutParams6.setMargins(CommonUtil.dipToPx(this.context, 16.0f), 0, CommonUtil.dipToPx(this.context, 13.0f), CommonUtil.dipToPx(this.context, 5.0f));
        relativeLayout3.setLayoutParams(layoutParams6);
        relativeLayout3.addView(relativeLayout2);
        relativeLayout3.addView(textView4);
        // The info bar goes first, so the action bar sits beneath it.
        linearLayout.addView(relativeLayout);
        linearLayout.addView(relativeLayout3);
        // The button and the whole row get separate listeners, and both run the same
        // install-or-launch logic.
        textView3.setOnClickListener(new ButtonClickListener(this, campaignInfo));
        linearLayout.setOnClickListener(new ItemClickListener(this, campaignInfo));
        // The caller gets a fresh tree each time; this adapter keeps no reference to it.
        return linearLayout;
    }
}
