/*
 * Download callback for list images. A failure is only logged, while a success posts a
 * NotifyAdapterRunnable to the reward view's mHandler.
 */
package com.nq.sdk.xp.view;

import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.download.DownloadCallback;

final class ImageDownloadCallback implements DownloadCallback {
    final RewardListAdapter adapter;
    
    ImageDownloadCallback(final RewardListAdapter adapter) {
        this.adapter = adapter;
    }
    
    public final void onFailure(final String url) {
        Logger.log("view image download fail");
    }
    
    public final void onSuccess(final String url) {
        Logger.log("view image download success");
        this.adapter.rewardView.mHandler.post(new NotifyAdapterRunnable(this));
    }
}
