/*
 * Holds one campaign's data, plus local tracking fields: install state, view count, retry count
 * and last update. Fields are filled either one by one through setters after the no-argument
 * constructor, or together by the JSONObject constructor. That constructor copies each key that is
 * present and leaves absent ones at their Java defaults.
 */
package com.nq.sdk.xp.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignInfo {
    private String campaignId;

    private String logoUrl;

    private String pkgName;

    private String pkgVersion;

    private int viewCount;

    private int promotion;

    private int installState;

    private int campaignType;

    private long lastUpdated;

    private int retryCount;

    private String downloadUrl;

    private String contentUrl;

    private String name;

    private int order;

    private String description;

    private String versionCode;

    private String title;

    private String subtitle;

    /**
     * Only the JSON constructor sets this; there is no setter.
     */
    private String status;

    private String promotionPic;

    private int promotionPriority;

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCampaignType(int kind) {
        this.campaignType = kind;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setPkgVersion(String pkgVersion) {
        this.pkgVersion = pkgVersion;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public void setPromotionPic(String promotionPic) {
        this.promotionPic = promotionPic;
    }

    public void setPromotionPriority(int promotionPriority) {
        this.promotionPriority = promotionPriority;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setViewCount(int count) {
        this.viewCount = count;
    }

    public void setInstallState(int state) {
        this.installState = state;
    }

    public void setLastUpdated(long updated) {
        this.lastUpdated = updated;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getPromotion() {
        return promotion;
    }

    public String getPromotionPic() {
        return promotionPic;
    }

    /**
     * A null title is returned as "", while every other String getter can return null.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public int getOrder() {
        return order;
    }

    public int getPromotionPriority() {
        return promotionPriority;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getInstallState() {
        return installState;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPkgVersion() {
        return pkgVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }


    public String getStatus() {
        return status;
    }

    public CampaignInfo() {}

    /**
     * A null or empty object leaves every field at its default, and absent keys are skipped. A
     * present value that getInt or getString cannot convert throws JSONException and aborts the
     * whole construction.
     */
    public CampaignInfo(JSONObject obj) throws JSONException {
        if (obj != null && obj.length() != 0) {
            if (obj.has("campaignId")) {
                campaignId = obj.getString("campaignId");
            }
            if (obj.has("logoUrl")) {
                logoUrl = obj.getString("logoUrl");
            }
            if (obj.has("pkgName")) {
                pkgName = obj.getString("pkgName");
            }
            if (obj.has("pkgVersion")) {
                pkgVersion = obj.getString("pkgVersion");
            }
            if (obj.has("campaignType")) {
                campaignType = obj.getInt("campaignType");
            }
            if (obj.has("downloadUrl")) {
                downloadUrl = obj.getString("downloadUrl");
            }
            // The JSON key is spelled contentURL, unlike the field.
            if (obj.has("contentURL")) {
                contentUrl = obj.getString("contentURL");
            }
            if (obj.has("name")) {
                name = obj.getString("name");
            }
            if (obj.has("description")) {
                description = obj.getString("description");
            }
            if (obj.has("versionCode")) {
                versionCode = obj.getString("versionCode");
            }
            if (obj.has("title")) {
                title = obj.getString("title");
            }
            if (obj.has("subtitle")) {
                subtitle = obj.getString("subtitle");
            }
            if (obj.has("promotion")) {
                promotion = obj.getInt("promotion");
            }
            if (obj.has("status")) {
                status = obj.getString("status");
            }
            // Read with optInt even when absent, so a missing or non-numeric order becomes 0
            // instead of throwing.
            order = obj.optInt("order");
            // These two use the opt methods, so a value that cannot be converted gives a default
            // rather than throwing.
            if (obj.has("promotionPriority")) {
                promotionPriority = obj.optInt("promotionPriority");
            }
            if (obj.has("promotionPic")) {
                promotionPic = obj.optString("promotionPic");
            }

            // set initial value
            installState = 0;
            // These resets run only for a non-empty object; in every other case the fields keep
            // their defaults, which are also zero.
            setViewCount(0);
            setRetryCount(0);
            setLastUpdated(0L);
        }
    }
}
