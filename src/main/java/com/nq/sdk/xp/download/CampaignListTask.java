/*
 * Keeps one shared instance that fetches the promotion campaign list, stores it locally and
 * reports the outcome to queued callbacks. requestCampaigns first saves the user-active flag in a
 * static field, then obtainTask queues the callback and creates the instance under a class lock.
 * run schedules a CampaignListRequest only while the task is idle, and it reads the flag at that
 * moment, so the latest requestCampaigns call decides the value. onSuccess and onFailure notify
 * every queued callback once and then empty the queue.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nq.sdk.common.scheduler.TaskScheduler;
import com.nq.sdk.common.task.BaseTask;
import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.db.CampaignStore;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.CampaignList;
import com.nq.sdk.xp.request.CampaignListRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Loads the promotion campaign list from the server.
 */
public final class CampaignListTask extends BaseTask
{

    /**
     * Created on the first call and reused after that, so its context comes from the first caller.
     */
    private static TimerTask campaignTask;

    /**
     * Written on each requestCampaigns call and read only when run builds a request.
     */
    private static boolean userActive;

    // callbacks notified when the request finishes
    private static List listeners = new ArrayList();

    private CampaignListTask(Context context, ArrayList params, int taskType)
    {
        super(context, null, taskType);
    }

    private static synchronized TimerTask obtainTask(Context context,
            int taskType, boolean bStart, TaskCallback callback)
    {

        // A callback already in the list, compared by equals, is not added again. It is queued
        // even when the task is already running, so it hears that request's outcome.
        if (callback != null && -1 == listeners.indexOf(callback))
        {
            listeners.add(callback);
        }

        AppStorage.init(context);
        if (campaignTask == null)
        {
            Logger.log("创建campaign task对象");
            // The taskType argument is not passed on, so the instance is always built with type 1.
            campaignTask = new CampaignListTask(context, null, 1);
        }

        Logger.log("isUserActive:" + userActive);
        // When bStart is false the callback is only queued, and it hears an outcome only after
        // some later run completes.
        if (bStart)
        {
            campaignTask.run();
        }

        return campaignTask;
    }


    /**
     * @param callback
     *            接口是否响应成功的回调
     */
    public static TimerTask requestCampaigns(Context context,
            boolean forceRequest, TaskCallback callback, boolean isUserActive)
    {
        userActive = isUserActive;
        return obtainTask(context, 1, forceRequest,
                callback);
    }


    @Override
    protected final void onSuccess(Bundle extra)
    {
        super.onSuccess(extra);

        Logger.log("Get campaign success");
        // get all return camapign list
        CampaignList returnList = (CampaignList) extra
                .getSerializable("campaignListItems");
        
        // A missing or empty list leaves stored data as it is, but the broadcast, the timestamp
        // and the success callbacks below still happen.
        if (returnList == null || returnList.size() == 0)
        {
            Logger.log("campaign list is null");
        } else
        {
           CampaignStore store = new CampaignStore(context);
            try
            {
                // 数据库同步从服务端获取的数据
                store.save(returnList);

                // Only when saving changed the stored data is the value under "011" reset to -1.
                if (store.hasChanged())
                {
                    Logger.log("promotion campaign list updated, display priority set to -1");
                    PreferenceManager.getInstance(context).setInt("011", -1);
                }

            } catch (Exception e)
            {
                // A store error is only logged, and the request is still reported as a success.
                Logger.logError("updateCampaignListForServer exception:");
                Logger.logException(e);
            }
        }

        context.sendBroadcast(new Intent(
                "com.nq.sdk.xp.action.LOAD_CAMPAIGN_LIST_SUCCESS"));
        Logger.log("Talvo", "Send broadcast: com.nq.sdk.xp.action.LOAD_CAMPAIGN_LIST_SUCCESS");

        // Records the success time under "00003". The failure path never writes it.
        PreferenceManager.getInstance(context).setLong(
                "00003", System.currentTimeMillis());

        // Notify before clearing, so each queued callback hears this outcome once. Callbacks added
        // later wait for the next request.
        notifyListeners(true,listeners);
        clearListeners(listeners);

    }

    @Override
    protected final void onFailure(Bundle extra)
    {
    	Logger.log("Get campaign failure");
        super.onFailure(extra);
        notifyListeners(false,listeners);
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
            CampaignListRequest request = new CampaignListRequest(context,
                    taskKey, params, userActive);
            TaskScheduler.schedule(request);
            this.request = request;
        }
    }
}
