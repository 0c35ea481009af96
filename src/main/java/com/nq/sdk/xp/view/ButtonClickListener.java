/*
 * Click handler for one campaign in the reward list. It sets the reward view's isUiVisible flag
 * and then takes one of two paths. If isPackageInstalled reports the campaign's package,
 * AppLauncher starts it. Otherwise the click is stored as an event row, an upload is requested, an
 * "Ad Clicks" tracking event and a click record are written, and the campaign's download URL is
 * opened. All the state it touches lives on adapter.rewardView.
 */
package com.nq.sdk.xp.view;

import android.view.View;

import com.nq.sdk.common.util.AppLauncher;
import com.nq.sdk.xp.analytics.TrackerFactory;
import com.nq.sdk.xp.common.tracking.TrackingEvent;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.download.EventUploadTask;
import com.nq.sdk.xp.model.CampaignInfo;

final class ButtonClickListener implements View.OnClickListener {
    final RewardListAdapter adapter;
    final CampaignInfo campaign;
    
    ButtonClickListener(final RewardListAdapter adapter, final CampaignInfo campaign) {
        this.adapter = adapter;
        this.campaign = campaign;
    }
    
    public final void onClick(final View view) {
        Logger.log("Click campaign");
        adapter.rewardView.isUiVisible = true;
        if (CommonUtil.isPackageInstalled(adapter.context, campaign.getPkgName())) {
            Logger.log("Run app");
            AppLauncher.launchApp(adapter.context, campaign.getPkgName());
        }
        else {
            Logger.log("Download app and insert click event");
            adapter.rewardView.isUploaded = false;
            // A failed insert is only printed, so the upload request, tracking, click record and
            // URL opening still run.
            try {
                adapter.rewardView.eventDBAdapter.insertEvent(campaign.getCampaignId(), campaign.getCampaignType(), 1, 0, campaign.getName(), CommonUtil.getAppId(adapter.rewardView.getContext()));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            Logger.log("Execute upload event task");
            EventUploadTask.requestUpload(adapter.context, true, null);
            TrackerFactory.getTracker().track(adapter.rewardView.getContext(), new TrackingEvent("Ad Clicks", "Rewards Wall Ad Click", campaign.getName(), null));
            adapter.rewardView.clickDBAdapter.insertClick(campaign);
            AppLauncher.openUrl(campaign.getDownloadUrl(), adapter.context, false);
        }
    }
}
