package com.nq.sdk.xp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.download.LogoDownloadTask;
import com.nq.sdk.xp.model.CampaignInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves campaign images from local files and starts downloads for missing ones. Finished
 * downloads are reported through the listener field, which the download callbacks read.
 */
public final class PromotionImageLoader {

    Context context;
    PromotionImageListener listener;
    
    private List pendingTasks;
    private static Bitmap defaultBitmap;
    
    static {
        // Loaded once when the class initializes; the drawable must be a BitmapDrawable or the
        // cast fails.
        defaultBitmap = ((BitmapDrawable) CommonUtil.loadDrawable("icon_robit.png")).getBitmap();
    }
    
    public PromotionImageLoader(Context context) {
        this.context = context;
        pendingTasks = new ArrayList();
    }

    /**
     * Promotion pictures live in a subfolder of the storage root, while logos live directly in the
     * root (see getPicPathForUrl).
     */
    public static String getPromotionDir(Context context) {
        return AppStorage.getInstance(context).getRootPath() + "/promotionPic/";
    }

    public static String getPromotionPicPath(Context context, CampaignInfo campaignInfo) {
        String url = campaignInfo.getPromotionPic();
        String filename = fileNameOf(url);
        return getPromotionDir(context) + filename;
    }
    
    public static String getPicPathForUrl(Context context, String url) {
        String filename = fileNameOf(url);
        return AppStorage.getInstance(context).getRootPath() + "/" + filename;
    }

    Bitmap decodeLocalBitmap(String filePath) {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return CommonUtil.loadIconBitmap(this.context, filePath);
        } else {
            return null;
        }
    }

    /**
     * Keeps the text after the last slash, so ".../img/a.png" gives "a.png". With no slash,
     * lastIndexOf returns -1 and the whole string is kept. A null URL gives an empty name, as an
     * empty one does.
     */
    private static String fileNameOf(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf("/") + 1);
    }
    
    /**
     * Get the logo bitmap of a campaign.
     * @param campaign campaign whose logo is shown
     * @return Local logo if it is present, otherwise the default icon while the logo is downloaded.
     */
    public final Bitmap getPromotionBitmap(CampaignInfo campaign) {
        Bitmap bitmap = null;
        if (campaign == null) {
            bitmap = defaultBitmap;
        } else {

            // Returns defaultBitmap when the file is missing, so the result is not null once that
            // icon has loaded. Every call that misses the file issues a new fetch, so a row bound
            // again before its download ends starts another one.
            String logoPath = getPicPathForUrl(this.context, campaign.getLogoUrl());
            bitmap = this.decodeLocalBitmap(logoPath);

            if (bitmap == null) {
                bitmap = defaultBitmap;

                String logoUrl = campaign.getLogoUrl();
                if(!TextUtils.isEmpty(logoUrl)) {
                    // No target path is passed here; LogoDownloadCallback later decodes the logo
                    // from getPicPathForUrl.
                    LogoDownloadTask task = LogoDownloadTask.fetch(this.context, logoUrl, null, true, new LogoDownloadCallback(this), 0);
                    pendingTasks.add(task);
                }
            }
        }
        return bitmap;
    }

    /**
     * Load a scaled image from a local file.
     * @param filePath path of the image file
     * @return the bitmap, or null if the file does not exist
     */
    public final Bitmap loadBitmapFromPath(String filePath)
    {
        if(!TextUtils.isEmpty(filePath) && new File(filePath).exists())
        {
            return CommonUtil.loadScaledBitmap(this.context, filePath, 344, 120);
        }
        return null;
    }
    
    /**
     * Callbacks check the listener when they are delivered, so clearing it drops the results of
     * downloads still running.
     */
    public final void clearListener() {
        this.listener = null;
    }
    
    public final void setListener(PromotionImageListener imageListener) {
        this.listener = imageListener;
    }

    /**
     * Unlike getPromotionBitmap there is no fallback: null is returned both for a null campaign
     * and while the picture is still downloading.
     */
    public final Bitmap loadPromotionBitmap(CampaignInfo campaignInfo) {
        Bitmap bitmap = null;
        if (campaignInfo == null) {
            bitmap = null;
        } else {
            String filePath = getPromotionPicPath(context, campaignInfo);
            bitmap = loadBitmapFromPath(filePath);
            
            if(bitmap == null) {
                String pictureUrl = campaignInfo.getPromotionPic();
                if(!TextUtils.isEmpty(pictureUrl)) {
                    PromotionPicDownloadCallback downloadCallback = new PromotionPicDownloadCallback(this);
                    // The same path that loadBitmapFromPath just read is handed to the fetch.
                    LogoDownloadTask task = LogoDownloadTask.fetch(this.context, pictureUrl, filePath, true, downloadCallback, 0);
                    pendingTasks.add(task);
                }
            }
        }
        return bitmap;
    }
}
