/*
 * Listens for the campaign-list load-success broadcast and, when it arrives, has the owner
 * ListCampaignView run its status refresh task. Intents with any other action are ignored.
 */
package com.nq.sdk.xp.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CampaignListSuccessReceiver extends BroadcastReceiver {
    
    final ListCampaignView owner;
    
    CampaignListSuccessReceiver(ListCampaignView campaignListView) {
        owner = campaignListView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.nq.sdk.xp.action.LOAD_CAMPAIGN_LIST_SUCCESS".equals(intent.getAction())) {
            owner.executeChangeCampaignListStatusTask();
        }
    }
}
