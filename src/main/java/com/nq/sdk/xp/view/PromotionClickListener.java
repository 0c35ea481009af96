/*
 * Sends clicks on the promotion header to the list adapter's click handling. Before the adapter
 * exists, or while no promotion campaign is set, a click does nothing.
 */
package com.nq.sdk.xp.view;

import android.view.View;

final class PromotionClickListener implements View.OnClickListener {
    
    final ListCampaignView owner;
    
    PromotionClickListener(ListCampaignView campaignListView) {
        owner = campaignListView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.listAdapter != null && owner.promotionApps != null) {
            owner.listAdapter.onCampaignClicked(owner.promotionApps);
        }
    }
}
