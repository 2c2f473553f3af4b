// Stand-in for the mediation host's native ad data holder that the host renders from.
package com.tradplus.ads.base.adapter.nativead;

import java.util.ArrayList;

/**
 * Plain holder of native ad fields that an adapter fills through setters; every field stays null
 * until it is set, and nothing is checked or copied.
 */
public class TPNativeAdView {
    private String title;
    private String iconImageUrl;
    private String subTitle;
    private String callToAction;
    private String mainImageUrl;
    private ArrayList<?> picObject;
    private Double starRating;
    private String appName;
    private String versionName;
    private String authorName;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconImageUrl() { return iconImageUrl; }
    public void setIconImageUrl(String iconImageUrl) { this.iconImageUrl = iconImageUrl; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getCallToAction() { return callToAction; }
    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public String getMainImageUrl() { return mainImageUrl; }
    public void setMainImageUrl(String mainImageUrl) { this.mainImageUrl = mainImageUrl; }
    public ArrayList<?> getPicObject() { return picObject; }
    public void setPicObject(ArrayList<?> picObject) { this.picObject = picObject; }
    public Double getStarRating() { return starRating; }
    public void setStarRating(Double starRating) { this.starRating = starRating; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
}
