/*
 * Fetches the reward campaign list through one shared task and merges it into the local campaign
 * store. requestRewards queues the callback, creates the instance if needed and starts it when
 * asked. run schedules an ActiveCampaignListRequest only while the task is idle. onSuccess updates
 * the store from a non-empty list and records the fetch time, while onFailure only logs. Both then
 * notify and clear the queued callbacks.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Bundle;

import com.nq.sdk.common.scheduler.TaskScheduler;
import com.nq.sdk.common.task.BaseTask;
import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.db.CampaignStore;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignList;
import com.nq.sdk.xp.request.ActiveCampaignListRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Loads the reward campaign list from the server.
 */
public final class RewardCampaignTask extends BaseTask
{

    /**
     * Created on the first request with type 1 and reused after that.
     */
    private static TimerTask rewardTask;

    private static List listeners = new ArrayList();

    /**
     * Fixed when the shared instance is created. Later calls with a different activeConnect value
     * do not change it.
     */
    private boolean activeConnect;

    private RewardCampaignTask(Context context, ArrayList params,
            int taskType, boolean activeConnect)
    {
        super(context, null, taskType);
        this.activeConnect = activeConnect;
    }

    private static synchronized TimerTask obtainTask(Context context,
            int taskType, boolean bStart, TaskCallback callback,
            boolean activeConnect)
    {

        // A callback already in the list, compared by equals, is skipped, so it is notified once
        // per outcome.
        if (callback != null && -1 == listeners.indexOf(callback))
        {
            listeners.add(callback);
        }

        AppStorage.init(context);

        if (rewardTask == null)
        {
            Logger.log("创建reward task对象");
            rewardTask = new RewardCampaignTask(context, null,
                    1, activeConnect);
        }
        // When bStart is false the callback is only queued until some later run finishes.
        if (bStart)
        {
            rewardTask.run();
        }

        return rewardTask;
    }

    public static TimerTask requestRewards(Context context, boolean bStart,
            TaskCallback callback, boolean activeConnect)
    {
        return obtainTask(context, 1, bStart, callback,
                activeConnect);
    }

    @Override
    protected final void onSuccess(Bundle extra)
    {
        super.onSuccess(extra);

        Logger.log("Get reward campaign success");
        // 获取返回的list
        CampaignList returnList = (CampaignList) extra
                .getSerializable("campaignListItems");
        // A missing or empty list leaves the store as it is, but the timestamp and success
        // callbacks still happen.
        if (returnList == null || returnList.size() == 0)
        {
            Logger.log("campaign list is null");
        } else
        {
            CampaignStore store = new CampaignStore(context);
            try
            {

                // Merges with update, not the save call the promotion list task uses.
                store.update(returnList);

            } catch (Exception e)
            {
                // Only the exception message is logged, and the outcome is still reported as a
                // success.
                Logger.logError("updateCampaignListForServer exception:"
                        + e.getMessage());
            }
        }

        // Written only on success, so a failed fetch keeps the previous time.
        PreferenceManager.getInstance(context).setLong(
                "LAST_GET_REWARD_LIST_TIME",
                System.currentTimeMillis());

        // Notify before clearing, so each queued callback hears this outcome once.
        notifyListeners(true, listeners);
        clearListeners(listeners);
    }

    @Override
    protected final void onFailure(Bundle data)
    {

        Logger.log("Get reward campaign failure");
        super.onFailure(data);
        notifyListeners(false, listeners);
        clearListeners(listeners);
    }

    @Override
    public final void run()
    {
        super.run();

        // Only an idle task builds a request, carrying the activeConnect value set at construction.
        if (!isRunning())
        {
            setRunning(true);
            Bundle params = new Bundle();
            ActiveCampaignListRequest request = new ActiveCampaignListRequest(context, taskKey, params, activeConnect);
            TaskScheduler.schedule(request);
            super.request = request;
        }
    }

}
