/*
 * Receives finished image downloads for ListCampaignView and sends each one to the promotion
 * header or to the campaign list.
 */
package com.nq.sdk.xp.view;

import android.graphics.Bitmap;

final class ListImageListener implements PromotionImageListener {
    
    final ListCampaignView owner;
    
    ListImageListener(ListCampaignView campaignListView) {
        owner = campaignListView;
    }

    @Override
    public final void onLogoLoaded(Bitmap bitmap, String imageUrl) {
        // A logo whose URL matches the current promotion campaign goes to the header icon. Any
        // other logo makes the adapter rebind its rows, so getView picks up the newly stored file.
        if (owner.promotionView != null && owner.promotionApps != null
                && imageUrl.equals(owner.promotionApps.getLogoUrl())) {
            owner.promotionView.getIconView().setImageBitmap(bitmap);
        } else {
            owner.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPromotionPicLoaded(String pictureUrl) {
        // A picture for a campaign that is no longer the promotion is ignored. A matching one is
        // read back from its promotion path as a scaled bitmap.
        if (owner.promotionView != null && owner.promotionApps != null
                && pictureUrl.equals(owner.promotionApps.getPromotionPic())
                && owner.imageLoader != null) {

            Bitmap bitmap = owner.imageLoader.loadBitmapFromPath(
                    PromotionImageLoader.getPromotionPicPath(owner.mContext, owner.promotionApps));
            
            owner.promotionView.getPromotionImageView().setImageBitmap(bitmap);
        }
    }

}
