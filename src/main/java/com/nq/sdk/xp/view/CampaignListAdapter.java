/*
 * Adapts the owner ListCampaignView's display list to list rows and handles clicks on campaigns.
 * Each row is a HotIconContainer wrapping a CampaignItemView. getView reuses recycled containers
 * and rebinds the icon, hot badge, texts and click listeners for the campaign at that position.
 * Row, button and promotion-header clicks all end in onCampaignClicked. It records the click and
 * either launches the installed app or opens the download URL.
 */
package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nq.sdk.common.util.AppLauncher;
import com.nq.sdk.xp.analytics.TrackerFactory;
import com.nq.sdk.xp.common.tracking.TrackingEvent;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignInfo;

final class CampaignListAdapter extends BaseAdapter {
    
    final ListCampaignView owner;
    private Context context;
    
    /**
     * Rebuilds the owner's display list before the first getCount, and hides the owner's tv view
     * when that list is empty.
     */
    public CampaignListAdapter(ListCampaignView campaignListView, Context context) {
        owner = campaignListView;
        this.context = context;
        owner.initializeDisplayAppsList();
        if (owner.mDisplayAppsList.size() == 0) {
            owner.tv.setVisibility(View.GONE);
        } else {
            owner.tv.setVisibility(View.VISIBLE);
        }
    }
    
    public final void onCampaignClicked(CampaignInfo campaign) {
        Logger.log("Click campaign");
        owner.isNewIconVisible = true;
        // getView hides the hot badge for a view count of 1, so a clicked campaign also has no
        // badge on later binds.
        campaign.setViewCount(1);
        campaign.setLastUpdated(System.currentTimeMillis());
        // Database failures are printed and swallowed, so the launch or download below still
        // happens.
        try {
            owner.campaignDBAdapter.updateCampaign(campaign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An installed app is only launched. The click event, the tracker hit, the click record
        // and the isUploaded reset happen only for apps that are not installed.
        if (CommonUtil.isPackageInstalled(this.context, campaign.getPkgName())) {
            Logger.log("Run app");
            AppLauncher.launchApp(this.context, campaign.getPkgName());
        } else {
            Logger.log("Download app and insert click event");
            owner.isUploaded = false;
            try {
                // The third argument is 1 here, while CampaignListStatusTask passes 0 when
                // campaigns are first shown.
                owner.eventDBAdapter.insertEvent(campaign.getCampaignId(), campaign.getCampaignType(),
                        1, 0, campaign.getName(), CommonUtil.getAppId(owner
                                .getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrackerFactory.getTracker().track(owner.getContext(),
                    new TrackingEvent("Ad Clicks", "Feature App Ad Click", campaign.getName(), null));
            owner.clickDBAdapter.insertClick(campaign);
            AppLauncher.openUrl(campaign.getDownloadUrl(), this.context, false);
        }
    }
    @Override
    public final int getCount() {
        return owner.mDisplayAppsList.size();
    }

    @Override
    public final Object getItem(int position) {
        return owner.mDisplayAppsList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions double as ids, so an id does not follow its campaign when the display list
        // changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HotIconContainer listHolder;
        CampaignItemView itemView;
        
        // A convertView is taken to be a HotIconContainer made by this method, with a
        // CampaignItemView inside. Both are created together only when there is nothing to
        // recycle.
        if (convertView == null) {
            itemView = new CampaignItemView(this.context);
            listHolder = new HotIconContainer(this.context, itemView);
        } else {
            listHolder = (HotIconContainer) convertView;
            itemView = (CampaignItemView)listHolder.getContent();
        }

        CampaignInfo campaign = (CampaignInfo) owner.mDisplayAppsList.get(position);

        //Icon
        ImageView appIconView = itemView.getIconView();
        // Returns the stored logo, or a default image while a download starts. When that download
        // finishes, ListImageListener calls notifyDataSetChanged, so the row is bound again and
        // can pick up the file.
        Bitmap bitmap = owner.imageLoader.getPromotionBitmap(campaign);
        appIconView.setImageBitmap(bitmap);
        
        //hot icon
        if (campaign.getViewCount() == 1) {
            listHolder.getHotIcon().setVisibility(View.GONE);
}
        else {
            listHolder.getHotIcon().setVisibility(View.VISIBLE);
}
        
        //title
        itemView.getTitleView().setText(campaign.getTitle());
        
        //subtitle
        if(!TextUtils.isEmpty(campaign.getSubtitle())) {
            itemView.getSubtitleView().setText(campaign.getSubtitle());
            itemView.getSubtitleView().setVisibility(View.VISIBLE);
        } else {
            itemView.getSubtitleView().setVisibility(View.GONE);
        }
        
        //description
        itemView.getDescriptionView().setText(campaign.getDescription());
        
        ImageView hotIcon = listHolder.getHotIcon();
        // Listeners are replaced on every bind, so a recycled row acts on the campaign it now
        // shows rather than the one it was made for.
        itemView.setOnClickListener(new ItemRowClickListener(this, hotIcon, campaign));
        itemView.getActionButton().setOnClickListener(new ItemButtonClickListener(this, hotIcon, campaign));
        
        return listHolder;
    }
}
