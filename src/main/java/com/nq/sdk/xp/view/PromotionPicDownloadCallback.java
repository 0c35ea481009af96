/*
 * Download callback for the promotion pictures started by
 * PromotionImageLoader.loadPromotionBitmap. On success it passes only the URL, and the listener
 * reads the picture back from disk.
 */
package com.nq.sdk.xp.view;

import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.download.DownloadCallback;

final class PromotionPicDownloadCallback implements DownloadCallback {
        
    final PromotionImageLoader owner;
    
    PromotionPicDownloadCallback(PromotionImageLoader promotionImageLoader) {
        owner = promotionImageLoader;
    }
    
    @Override
    public final void onSuccess(String url) {
        Logger.log("download promotion picture success: " + url);
        
        if(owner.listener != null) {
            owner.listener.onPromotionPicLoaded(url);
        }
    }

    @Override
    public final void onFailure(String url) {
        // Only logged; a later loadPromotionBitmap call finds no file and fetches again.
        Logger.log("download promotion picture fail:" + url);
    }
}
