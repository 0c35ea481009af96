/*
 * Reloads the reward wall's campaign list and rebuilds its adapter. doInBackground stores
 * RewardSdk.getAvailableApps() into the view's mCampaignList off the UI thread. onPostExecute then
 * splits that list into installed entries and not-installed entries, writing impression events
 * only the first time. It binds only the not-installed list to listView. At the end of
 * onPostExecute, on both the empty and non-empty paths, it sets the view's
 * changeCampaignListStatusTask back to null.
 */
package com.nq.sdk.xp.view;

import android.os.AsyncTask;
import android.view.View;

import com.nq.sdk.reward.RewardSdk;
import com.nq.sdk.xp.analytics.TrackerFactory;
import com.nq.sdk.xp.common.tracking.TrackingEvent;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignInfo;
import com.nq.sdk.xp.model.CampaignList;

final class ChangeCampaignListStatusTask extends AsyncTask {
    final ListRewardView rewardView;
    
    private ChangeCampaignListStatusTask(final ListRewardView view) {
        this.rewardView = view;
    }
    
    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ChangeCampaignListStatusTask(final ListRewardView view, final byte b) {
        this(view);
    }
    
    @Override
    protected final Object doInBackground(final Object... array) {
        try {
            Logger.log("ChangeCampaignListStatusTask doInBackground");
            // If getAvailableApps throws, the exception is printed and mCampaignList keeps
            // whatever value it had before, which onPostExecute then reads.
            rewardView.mCampaignList = RewardSdk.getAvailableApps();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The input array is returned unchanged as the result; onPostExecute only passes it to
        // super.
        return array;
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        Logger.log("ChangeCampaignListStatusTask onPostExecute");
        super.onPostExecute(o);
        // An empty list hides both the list and its divider.
        if (rewardView.mCampaignList.size() == 0) {
            Logger.log("Campaign list from db is empty");
            rewardView.listView.setVisibility(View.GONE);
            rewardView.viewLine.setVisibility(View.GONE);
        }
        else {
            // Both lists are rebuilt from scratch on each run, so entries from an earlier run
            // never carry over.
            rewardView.mInstalledAppsList = new CampaignList();
            rewardView.mUninstallAppsList = new CampaignList();
            for (final CampaignInfo campaignInfo : (Iterable<CampaignInfo>) rewardView.mCampaignList) {
                if (CommonUtil.isPackageInstalled(rewardView.mContext, campaignInfo.getPkgName())) {
                    Logger.log(new StringBuilder().append(campaignInfo.getPkgName()).append(" apk is installed").toString());
                    // An installed package goes into mInstalledAppsList only when
                    // hasNoLauncherActivity is false; otherwise it is left out of both lists.
                    if (!CommonUtil.hasNoLauncherActivity(rewardView.mContext, campaignInfo.getPkgName())) {
                        Logger.log(new StringBuilder().append(campaignInfo.getPkgName()).append(" is not hide app").toString());
                        rewardView.mInstalledAppsList.add(campaignInfo);
                    }
                }
                else {
                    // Per-campaign events are written only while isShowEvent is still false. A
                    // failed insert is printed, and the campaign is still added to
                    // mUninstallAppsList.
                    if (!rewardView.isShowEvent) {
                        Logger.log(new StringBuilder().append("isShowEvent:").append(rewardView.isShowEvent).toString());
                        try {
                            rewardView.eventDBAdapter.insertEvent(campaignInfo.getCampaignId(), campaignInfo.getCampaignType(), 0, 0, campaignInfo.getName(), CommonUtil.getAppId(rewardView.getContext()));
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                    rewardView.mUninstallAppsList.add(campaignInfo);
                }
            }
            if (!rewardView.isShowEvent) {
                // The value is the count of not-installed campaigns. For example, 5 campaigns with
                // 2 installed gives a value of 3.
                TrackerFactory.getTracker().track(rewardView.getContext(), new TrackingEvent("Ad Impressions", "Rewards Wall Ad Show", null, Long.valueOf(rewardView.mUninstallAppsList.size())));
            }
            // This is set only on the non-empty path, after the loop. Later runs then skip both
            // the inserts and the impression tracking, while an empty first result leaves them
            // pending.
            rewardView.isShowEvent = true;
            Logger.log(new StringBuilder("mUninstallAppsList.size():").append(rewardView.mUninstallAppsList.size()).toString());
            rewardView.listView.setVisibility(View.VISIBLE);
            rewardView.viewLine.setVisibility(View.VISIBLE);
            // Only not-installed campaigns reach the adapter; mInstalledAppsList is filled but not
            // shown here.
            rewardView.listAdapter = new RewardListAdapter(rewardView, rewardView.mContext, rewardView.mUninstallAppsList);
            rewardView.listView.setAdapter(rewardView.listAdapter);
            rewardView.listAdapter.notifyDataSetChanged();
        }
        rewardView.changeCampaignListStatusTask = null;
    }
    
    @Override
    protected final void onProgressUpdate(final Object... array) {
        Logger.log("ChangeCampaignListStatusTask onProgressUpdate");
        super.onProgressUpdate(array);
    }
}
