package com.nq.sdk.xp.download;

/**
 * Receives the URL of a finished or failed download.
 */
public interface DownloadCallback
{

    /**
     * file_url is "" when the result carried no URL bundle.
     */
    public void onSuccess(String file_url);

    public void onFailure(String file_url);
}
