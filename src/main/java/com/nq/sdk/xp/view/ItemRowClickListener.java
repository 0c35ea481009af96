/*
 * Click handler for a whole campaign row. It hides the row's hot badge at once, without waiting
 * for a rebind, then passes the campaign to the adapter's onCampaignClicked.
 */
package com.nq.sdk.xp.view;

import android.view.View;
import android.widget.ImageView;

import com.nq.sdk.xp.model.CampaignInfo;

final class ItemRowClickListener implements View.OnClickListener {
    
    final CampaignListAdapter adapter;
    final ImageView view;
    final CampaignInfo campaign;
    
    ItemRowClickListener(CampaignListAdapter listAdapter, ImageView imageView, CampaignInfo campaignInfo) {
        adapter = listAdapter;
        view = imageView;
        campaign = campaignInfo;
    }

    @Override
    public final void onClick(View clickedView) {
        view.setVisibility(View.GONE);
        adapter.onCampaignClicked(campaign);
    }
}
