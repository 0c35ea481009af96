/*
 * Refreshes the owner's campaign list. The background step reads active campaigns from the
 * database. onPostExecute then runs on the UI thread: it sorts them into installed and
 * not-installed lists, records first-show events, picks a promotion campaign and updates the list
 * adapter. It writes straight into the owner ListCampaignView's fields and views, and clears the
 * owner's reference to it when done.
 */
package com.nq.sdk.xp.view;

import android.os.AsyncTask;
import android.view.View;

import com.nq.sdk.xp.analytics.TrackerFactory;
import com.nq.sdk.xp.common.tracking.TrackingEvent;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignInfo;

final class CampaignListStatusTask extends AsyncTask {

    final ListCampaignView owner;
    
    CampaignListStatusTask(ListCampaignView campaignListView) {
        owner = campaignListView;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            Logger.log("ChangeCampaignListStatusTask doInBackground");
            // Selects rows whose is_old and campaign_type are both "0", highest display_order
            // first. On failure the exception is printed and mCampaignList keeps its previous
            // value.
            owner.mCampaignList = owner.campaignDBAdapter.queryCampaigns("is_old= ? and campaign_type=?",
                    new String[] {
                            "0", "0"
                    }, "display_order desc ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is not used; onPostExecute reads the list from the owner instead.
        return params;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Logger.log("ChangeCampaignListStatusTask onPostExecute");
        super.onPostExecute(result);
        // With no campaigns, tv, listView and viewLine are all hidden and nothing else is rebuilt.
        if (owner.mCampaignList.size() == 0) {
            Logger.log("Campaign list from db is empty");
            owner.tv.setVisibility(View.GONE);
            owner.listView.setVisibility(View.GONE);
            owner.viewLine.setVisibility(View.GONE);
        } else {
            owner.initializeUninstallList();
            owner.initializeInstallList();
            for (CampaignInfo campaign : (Iterable<CampaignInfo>) owner.mCampaignList) {
                if (CommonUtil.isPackageInstalled(owner.mContext, campaign.getPkgName())) {
                    Logger.log(campaign.getPkgName() + " apk is installed");
                    // An installed app without a launcher activity is still marked installed below
                    // but is left out of mInstalledAppsList.
                    if (!CommonUtil.hasNoLauncherActivity(owner.mContext, campaign.getPkgName())) {
                        Logger.log(campaign.getPkgName() + " is not hide app");
                        owner.mInstalledAppsList.add(campaign);
                    }
                    campaign.setInstallState(1);
                    try {
                        Logger.log(campaign.getPkgName() + " update status is shown");
                        owner.campaignDBAdapter.updateCampaign(campaign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Until isShowEvent turns true at the end of this method, each not-installed
                    // campaign gets one show event and install state 1. Later runs skip this.
                    if (owner.isShowEvent == false) {
                        Logger.log("isShowEvent:" + owner.isShowEvent);
                        try {
                            owner.eventDBAdapter.insertEvent(
                                    campaign.getCampaignId(),
                                    campaign.getCampaignType(),
                                    0, 0, campaign.getName(), CommonUtil
                                            .getAppId(owner.getContext()));
                            campaign.setInstallState(1);
                            owner.campaignDBAdapter.updateCampaign(campaign);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every not-installed campaign goes into mUninstallAppsList, whether or not an
                    // event was recorded.
                    owner.mUninstallAppsList.add(campaign);
                }
            }
            if (owner.mUninstallAppsList.size() > 0) {
                if (owner.isShowEvent == false) {
                    // A single impression hit carries the count of not-installed campaigns. For
                    // example, if three campaigns load and one is installed, it carries 2. It is
                    // sent only on the first run.
                    TrackerFactory.getTracker().track(
                            owner.getContext(),
                            new TrackingEvent("Ad Impressions", "Feature App Ad Show", null, Long.valueOf(owner.mUninstallAppsList
                                    .size())));
                }
                owner.tv.setVisibility(View.VISIBLE);
            } else {
                owner.tv.setVisibility(View.GONE);
            }
            owner.isShowEvent = true;
            owner.listView.setVisibility(View.VISIBLE);
            owner.viewLine.setVisibility(View.VISIBLE);

            owner.initializePromotionHeader();

            // A new promotion campaign is chosen only when none is set or the current one has
            // since been installed; otherwise the header keeps its campaign.
            if (owner.promotionApps == null
                    || CommonUtil.isPackageInstalled(owner.mContext, owner.promotionApps.getPkgName())) {
                CampaignInfo promotionCampaignInfo = owner.getPromotionCampaign();
                owner.updatePromotionView(promotionCampaignInfo);
            }
            
            // The display list is rebuilt before the adapter is created or notified, so the
            // adapter sees the new data. A new adapter rebuilds it once more in its constructor.
            owner.initializeDisplayAppsList();
            
            if (owner.listAdapter == null) {
                owner.listAdapter = new CampaignListAdapter(owner, owner.mContext);
                owner.listView.setAdapter(owner.listAdapter);
            } else {
                owner.listAdapter.notifyDataSetChanged();
            }

            owner.showOrHideListViewHeader();
        }
        // Cleared in both branches, so the owner's field stops pointing at a finished task.
        owner.changeCampaignListStatusTask = null;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        Logger.log("ChangeCampaignListStatusTask onProgressUpdate");
        super.onProgressUpdate(values);
    }
}
