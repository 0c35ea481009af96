/*
 * Click handler for a row's action button. It hides that row's hot badge at once, then hands the
 * campaign to the adapter's onCampaignClicked, the same as ItemRowClickListener.
 */
package com.nq.sdk.xp.view;

import android.view.View;
import android.widget.ImageView;

import com.nq.sdk.xp.model.CampaignInfo;

final class ItemButtonClickListener implements View.OnClickListener {

    final CampaignListAdapter adapter;
    final ImageView view;
    final CampaignInfo campaign;
    
    ItemButtonClickListener(CampaignListAdapter listAdapter, ImageView imageView, CampaignInfo campaignInfo) {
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
