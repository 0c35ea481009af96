/*
 * Download callback for the campaign logos started by PromotionImageLoader.getPromotionBitmap. It
 * decodes the stored file and forwards the bitmap to the loader's listener.
 */
package com.nq.sdk.xp.view;

import android.graphics.Bitmap;

import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.download.DownloadCallback;

final class LogoDownloadCallback implements DownloadCallback {
    
    final PromotionImageLoader owner;
    
    LogoDownloadCallback(PromotionImageLoader promotionImageLoader) {
        owner = promotionImageLoader;
    }

    @Override
    public final void onSuccess(String url) {
        Logger.log("download logo success: " + url);
        
        if(owner.listener != null)
        {
            // Reads from the same path that getPromotionBitmap checks. If there is no listener or
            // no bitmap is decoded, nothing is forwarded.
            Bitmap newLogoBitmap = owner.decodeLocalBitmap(PromotionImageLoader.getPicPathForUrl(owner.context, url));
            if(newLogoBitmap != null)
            {
                owner.listener.onLogoLoaded(newLogoBitmap, url);
            }
        }
    }

    @Override
    public final void onFailure(String url) {
        // Only logged; the file is still absent, so the next getPromotionBitmap call for that
        // campaign starts another fetch.
        Logger.log("download logo fail:" + url);
    }

}
