/*
 * Fetches details for chosen campaign ids through one shared task and applies the result with
 * CampaignUtils. requestCustomCampaign wraps a single id in a list and passes it to
 * obtainCustomTask. That method queues the callback, creates the instance if needed and replaces
 * its id list before it can start it. run builds the request from the id list current at that
 * moment, so ids set while a request is in flight wait for the next run. Both outcome handlers
 * notify all queued callbacks and then clear them.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Bundle;

import com.nq.sdk.common.scheduler.TaskScheduler;
import com.nq.sdk.common.task.BaseTask;
import com.nq.sdk.common.task.Task;
import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.CampaignUtils;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignList;
import com.nq.sdk.xp.request.CustomCampaignRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 通过id列表获取campaign详细信息
 */
public final class CustomCampaignTask extends BaseTask
{

    /**
     * Replaced on every obtainCustomTask call and read only by run.
     */
    private List campaignIds;

    private static Task customTask;

    private static List listeners = new ArrayList();

    private CustomCampaignTask(Context context, ArrayList params, int taskType)
    {
        // The taskType argument is ignored, so the instance always uses type 3.
        super(context, null, 3);
    }

    /**
     * Starts, when bStart is set, a request for a single campaign id; returns
     * null when the id is null.
     */
    public static synchronized TimerTask requestCustomCampaign(Context context, boolean bStart,
            String id, TaskCallback callback)
    {
        List campaignIds = null;
        // A null id returns null without queuing the callback.
        if (id != null)
        {
            campaignIds = new ArrayList(1);
            campaignIds.add(id);
            return obtainCustomTask(context, bStart, campaignIds, callback);
        } else
        {
            return null;
        }

    }

    /**
     * Returns the shared task for the given ids, or null when the id list is
     * empty.
     */
    private static synchronized TimerTask obtainCustomTask(Context context,
            boolean bStart, List campaignIds, TaskCallback callback)
    {

        // Callbacks are added with no duplicate check, so a callback passed twice is notified
        // twice.
        if (callback != null)
        {
            listeners.add(callback);
        }

        // The callback is queued before this check, so it stays queued even when null is returned.
        // Through requestCustomCampaign the list always holds one id, so that path never reaches
        // this branch.
        if (campaignIds.size() == 0)
        {

            return null;
        }
        AppStorage.init(context);

        if (customTask == null)
        {
            Logger.log("create GetCustomList task");
            customTask = new CustomCampaignTask(context, null, 3);
        }

        ((CustomCampaignTask) customTask).campaignIds = campaignIds;
        if (bStart)
        {
            customTask.run();
        }

        return customTask;
    }

    @Override
    protected final void onSuccess(Bundle extra)
    {
        super.onSuccess(extra);

        Logger.log("Get custom campaign success");
        
        // get all return camapign list
        CampaignList returnList = (CampaignList) extra
                .getSerializable("campaignListItems");
        // An empty result changes nothing locally but still counts as a success for the timestamp
        // and the callbacks.
        if (returnList == null || returnList.size() == 0)
        {
            Logger.log("campaign list is null");
        } else
        {
            try
            {
               // Errors here are only logged and do not turn the outcome into a failure.
               CampaignUtils.setCampaignEnabled(context, returnList);

            } catch (Exception e)
            {
                Logger.logError("setCampaignEnabled exception:");
                Logger.logException(e);
            }
        }

        // Records the time of the last successful fetch under "00005".
        PreferenceManager.getInstance(context).setLong(
                "00005",
                System.currentTimeMillis());

        notifyListeners(true, listeners);
        clearListeners(listeners);
    }

    @Override
    protected final void onFailure(Bundle extra)
    {
        Logger.log("Get custom campaign failure");
        super.onFailure(extra);
        notifyListeners(false, listeners);
        clearListeners(listeners);
    }

    @Override
    public final void run()
    {
        super.run();

        if (!isRunning())
        {
            setRunning(true);
            Bundle params = new Bundle();
            CustomCampaignRequest request = new CustomCampaignRequest(context,
                    taskKey, params, campaignIds);
            TaskScheduler.schedule(request);
            super.request = request;
        }
    }
}
