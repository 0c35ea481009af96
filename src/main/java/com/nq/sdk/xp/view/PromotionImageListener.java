package com.nq.sdk.xp.view;

import android.graphics.Bitmap;

/**
 * Listener for campaign images which finished downloading.
 */
public interface PromotionImageListener {
    /**
     * Callback when logo is downloaded for the CampaignInfo.
     * 
     * @param bitmap loaded bitmap
     * @param imageUrl logo url of the CampaignInfo
     */
    public void onLogoLoaded(Bitmap bitmap, String imageUrl);
    
    /**
     * Callback when promotion picture is downloaded for the CampaignInfo.
     * 
     * @param pictureUrl url for the promotion picture
     */
    public void onPromotionPicLoaded(String pictureUrl);
}
