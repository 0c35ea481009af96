/*
 * Passes task completion on to a RewardListener. When the task finishes, it reports
 * RewardSdk.isInstalledAllRecommendApps() through onReceiveRecommendedAppList, and both
 * initialization callbacks are empty.
 */
package com.nq.sdk.reward;

import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.listener.RewardListener;

final class RewardTaskListener implements TaskCallback
{
    /**
     * Set once by the constructor and called directly in onTaskFinish, so it must be non-null when
     * the task finishes.
     */
    final RewardListener rewardListener;

    RewardTaskListener(RewardListener listener)
    {
        rewardListener = listener;
    }

    @Override
    public final void onInitializeTaskFail()
    {
    }

    @Override
    public final void onInitializeTaskSuccess()
    {
    }
    
    @Override
    public final void onTaskFinish() 
    {
        rewardListener.onReceiveRecommendedAppList(RewardSdk.isInstalledAllRecommendApps());
    }
}
