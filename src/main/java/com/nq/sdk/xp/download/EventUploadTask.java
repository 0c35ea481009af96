/*
 * Uploads locally stored events through one shared task and marks them according to the result.
 * requestUpload queues the callback and creates the instance if needed. run loads pending events
 * from EventStore and schedules an EventUploadRequest only when there is something to send. On
 * success the store is given status 1 and the upload time is saved; on failure the store is rolled
 * back. In both cases the queued callbacks are notified and then cleared.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Bundle;

import com.nq.sdk.common.scheduler.TaskScheduler;
import com.nq.sdk.common.task.BaseTask;
import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.db.EventStore;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.EventItemList;
import com.nq.sdk.xp.request.EventUploadRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public final class EventUploadTask extends BaseTask
{

    /**
     * Created on the first request, always with type 2, and reused after that.
     */
    private static TimerTask uploadTask;

    // callbacks notified when the upload finishes
    private static List listeners = new ArrayList();

    private EventUploadTask(Context context, ArrayList params, int taskType)
    {
        super(context, null, taskType);
    }

    private static synchronized TimerTask obtainTask(Context context,
            int taskType, boolean bStart, TaskCallback callback)
    {

        // A callback already in the list, compared by equals, is skipped, so it is notified once
        // per outcome.
        if (callback != null && -1 == listeners.indexOf(callback))
        {
            listeners.add(callback);
        }

        AppStorage.init(context);
        if (uploadTask == null)
        {
            Logger.log("创建upload task对象");
            uploadTask = new EventUploadTask(context, null, 2);
        }

        if (bStart)
        {
            uploadTask.run();
        }
        return uploadTask;
    }

    public static TimerTask requestUpload(Context context, boolean bStart,
            TaskCallback callback)
    {
        return obtainTask(context, 2, bStart, callback);
    }

    @Override
    protected final void onSuccess(Bundle extra)
    {
        super.onSuccess(extra);
        Logger.log("Upload event success");
        EventStore store = new EventStore(context);
        try
        {
            // An exception here is only printed; the success time and callbacks still follow.
            store.setStatus(1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        PreferenceManager.getInstance(context).setLastUploadTime(
                new Date().getTime());
        
        notifyListeners(true,listeners);
        clearListeners(listeners);
    }

    @Override
    protected final void onFailure(Bundle extra)
    {
        Logger.log("Upload Event failure");
        super.onFailure(extra);
        EventStore store = new EventStore(context);
        try
        {
            // A rollback error is printed, and the callbacks still get the failure.
            store.rollback();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        notifyListeners(false,listeners);
        clearListeners(listeners);
    }

    @Override
    public final void run()
    {

        super.run();
        // The running flag is set before events are loaded, and each early return resets it so a
        // later run can try again.
        if (!isRunning())
        {
            setRunning(true);
            Bundle params = new Bundle();

            EventStore store = new EventStore(context);
            EventItemList itemList = null;
            try
            {
                itemList = store.loadEvents();
                // With no events, run returns without notifying or clearing callbacks, so they
                // stay queued until an upload is actually sent.
                if (itemList != null && itemList.size() != 0)
                {
                    params.putSerializable("eventData",
                            itemList);

                } else
                {
                    // nothing to upload
                    setRunning(false);
                    return;
                }
            } catch (Exception e)
            {
                // A load error reports failure to callbacks but does not clear them, so they are
                // notified again when a later upload finishes.
                e.printStackTrace();
                setRunning(false);
                notifyListeners(false, listeners);
                return;
            }

            EventUploadRequest request = new EventUploadRequest(context, taskKey, params);
            TaskScheduler.schedule(request);
            super.request = request;
        }
    }
}
