/*
 * Calls notifyDataSetChanged on the reward view's current listAdapter; ImageDownloadCallback posts
 * it after an image download succeeds.
 */
package com.nq.sdk.xp.view;

final class NotifyAdapterRunnable implements Runnable {
    final ImageDownloadCallback callback;
    
    NotifyAdapterRunnable(final ImageDownloadCallback callback) {
        this.callback = callback;
    }
    
    public final void run() {
        callback.adapter.rewardView.listAdapter.notifyDataSetChanged();
    }
}
