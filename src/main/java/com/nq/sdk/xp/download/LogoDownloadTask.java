/*
 * Downloads one file per URL and reports results for type 0 through DownloadCallback. fetch looks
 * up a pending task by URL in a static map. On a hit it only swaps in the new callback; on a miss
 * it builds a task and, when forceRun is set, starts it and records it. The constructor works out
 * the file name and default path, and run sends them in a DownloadRequest to the handler if there
 * is one, or else to TaskScheduler. Both outcome handlers remove the URL from the map, so the next
 * fetch builds a new task.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nq.sdk.common.http.RequestBuilder;
import com.nq.sdk.common.scheduler.TaskScheduler;
import com.nq.sdk.common.task.BaseTask;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.request.DownloadRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a logo or dialog page, keeping one running task per URL.
 */
public final class LogoDownloadTask extends BaseTask
{
    /**
     * Maps a URL to a started task. Only forced fetches add entries, and success or failure
     * removes them.
     */
    private static Map pendingTasks = new HashMap();

    private String url;

    private String localPath = null;

    private String urlFileName;

    private String fileName;

    /**
     * A later fetch for the same URL overwrites this callback, so only the latest caller hears the
     * result.
     */
    public DownloadCallback callback;

    private int type;

    private LogoDownloadTask(Context context, String url, String localPath,
            DownloadCallback callback, int type)
    {
        super(context, null, 1);

        this.url = url;
        this.localPath = localPath;
        this.callback = callback;
        this.type = type;
        // Takes the text after the last slash, so "img/icons/logo.png" gives "logo.png". With no
        // slash, lastIndexOf returns -1 and the whole URL is used.
        urlFileName = url.substring(url.lastIndexOf("/") + 1);
        fileName = urlFileName;
        // type 1 stores the dialog page under a fixed name
        if (this.type == 1)
        {
            fileName = "dialogcontent.html";
        }

        // A given localPath is kept. Otherwise the file goes into the shared download directory,
        // for example ".../dialogcontent.html" for type 1.
        if (TextUtils.isEmpty(this.localPath))
        {
            this.localPath = AppStorage.getCommonStorageInstance(this.context)
                    .getDownloadDir() + "/" + fileName;
        }
    }

    public static LogoDownloadTask fetch(Context context, String url,
            String localPath, boolean forceRun, DownloadCallback callback,
            int type)
    {
        AppStorage.init(context);

        LogoDownloadTask task = (LogoDownloadTask) pendingTasks.get(url);
        if (task != null)
        {
            // A null callback leaves the existing one in place.
            if (callback != null)
            {
                task.callback = callback;
            }
        } else
        {
            task = new LogoDownloadTask(context, url, localPath, callback, type);
            // Without forceRun the new task is neither started nor recorded, so another fetch for
            // the same URL builds a separate task.
            if (forceRun)
            {
                task.run();
                pendingTasks.put(url, task);
            }
        }
        return task;
    }

    public static LogoDownloadTask fetchLogo(Context context, String url,
            boolean forceRun, DownloadCallback callback, int type)
    {
        // Always passes true for forceRun, whatever the caller gives, and no local path.
        return fetch(context, url, null, true, callback, type);
    }

    @Override
    protected final void retry()
    {
        // Clearing the flag first lets run pass its idle check and send a new request.
        setRunning(false);
        this.run();
    }

    @Override
    protected final void onSuccess(Bundle extra)
    {
        Logger.log("get logo onSuccess");
        pendingTasks.remove(url);
        
        // Only type 0 tasks report back. The URL comes from the result's "needData" bundle, or is
        // "" when that bundle is missing.
        if(type == 0 && callback != null){
            String urlPath="";
            if(extra!=null){
                Bundle needData = extra.getBundle("needData");
                if(needData!=null){
                    urlPath=needData.getString("file_url");
                }
            }
            callback.onSuccess(urlPath);
        }
    }

    @Override
    protected final void onFailure(Bundle extra)
    {
        Logger.log("get logo onFailure");
        
        if(type == 0 && callback != null){
            String urlPath = "";
            if(extra != null){
                Bundle needData = extra.getBundle("needData");
                if(needData != null){
                    urlPath = needData.getString("file_url");
                }
            }
            callback.onFailure(urlPath);
        }
        
        // The URL is removed after the callback and before the base failure handling.
        pendingTasks.remove(url);
        super.onFailure(extra);
    }

    @Override
    public final void run()
    {
        super.run();
        if (!isRunning())
        {
            setRunning(true);

            Bundle params = new Bundle();
            params.putString("file_path", localPath);
            params.putString("file_url", url);
            params.putString("file_name", fileName);
            params.putInt("download_type", 0);

            DownloadRequest request = new DownloadRequest(context, taskKey,
                    params);

            // With a handler, the request is submitted there and its future is kept; otherwise the
            // shared scheduler runs it.
            if (handler != null)
            {
                future = handler.submit(RequestBuilder.build(request));

            } else
            {
                TaskScheduler.schedule(request);
            }

            this.request = request;
        }
    }

}
