/*
 * A task callback that, after initialization succeeds, starts SdkService with the intent from
 * SdkService.getIntent(CampaignSdk.mContext, 0) and then clears CampaignSdk.mSpecificTaskListener.
 * The failure and finish callbacks do nothing.
 */
package com.nq.sdk.reward;

import android.content.Intent;

import com.nq.sdk.common.task.TaskCallback;

final class CampaignInitListener implements TaskCallback
{
    @Override
    public final void onInitializeTaskFail()
    {
    }

    @Override
    public final void onInitializeTaskSuccess()
    {
        Intent intent = SdkService.getIntent(CampaignSdk.mContext, 0);
        CampaignSdk.mContext.startService(intent);
        // Cleared only after the service start has been requested.
        CampaignSdk.mSpecificTaskListener = null;
    }
    
    @Override
    public final void onTaskFinish() 
    {
    }
}
