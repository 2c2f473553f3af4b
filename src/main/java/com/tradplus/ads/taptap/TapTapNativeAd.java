/*
 * Wraps one TapTap feed ad as a TradPlus base ad whose content is exposed as data. The constructor
 * copies title, icon, description, call-to-action, compliance fields, images and score into a
 * TPNativeAdView that getTPNativeView returns. registerClickView later binds the caller's
 * container to the SDK for clicks and impressions. In video mode it also swaps the SDK's ad view
 * into the image slot and ties the SDK's pause and resume to activity lifecycle events. clean
 * disposes the SDK object and unregisters those lifecycle callbacks.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;

import java.util.ArrayList;
import java.util.List;

public class TapTapNativeAd extends TPBaseAd {
    public static final String TAG = "TapTapNative";

    private TapFeedAd mTapFeedAd;
    private TapAdNative mTapAdNative;
    /**
     * Registered only in video mode during registerClickView; clean unregisters it when present.
     */
    private Application.ActivityLifecycleCallbacks callbacks;
    private TPNativeAdView mTPNativeAdView;
    /**
     * Image mode from the SDK: 1 fills the main image in initViewData, 2 triggers the view swap in
     * registerClickView, and any other value does neither.
     */
    private int imageMode;

    public TapTapNativeAd(TapAdNative tapAdNative, TapFeedAd tapFeedAd, String ctaText) {
        this.mTapFeedAd = tapFeedAd;
        this.mTapAdNative = tapAdNative;
        initViewData(tapFeedAd, ctaText);

    }

    private void initViewData(TapFeedAd tapFeedAd, String ctaText) {
        // The compliance fields come first because setMiitInfo creates the view that every later
        // setter writes to.
        mTPNativeAdView = setMiitInfo(tapFeedAd);

        String title = tapFeedAd.getTitle();
        // Empty or null texts are skipped, so these setters are never called with empty text.
        if (!TextUtils.isEmpty(title)) {
            mTPNativeAdView.setTitle(title);
        }

        String iconUrl = tapFeedAd.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            mTPNativeAdView.setIconImageUrl(iconUrl);
        }

        String content = tapFeedAd.getDescription();
        if (!TextUtils.isEmpty(content)) {
            mTPNativeAdView.setSubTitle(content);
        }

        // A non-empty caller label wins; otherwise a fixed default label is used, so the
        // call-to-action is always set.
        if (!TextUtils.isEmpty(ctaText)) {
            mTPNativeAdView.setCallToAction(ctaText);
        } else {
            mTPNativeAdView.setCallToAction("下载");
        }

        imageMode = tapFeedAd.getImageMode();
        Log.i(TAG, "imageMode: " + imageMode);

        // big image mode
        if (imageMode == 1) {
            List<ImageInfo> imageInfoList = tapFeedAd.getImageInfoList();
            // The first image becomes the main image and the whole list, copied into an ArrayList,
            // is kept as picture objects; three images give one main URL and three pictures.
            if (imageInfoList != null && imageInfoList.size() > 0) {
                ImageInfo imageInfo = imageInfoList.get(0);
                if (imageInfo != null && imageInfo.imageUrl != null) {
                    mTPNativeAdView.setMainImageUrl(imageInfo.imageUrl);
                }


                ArrayList<ImageInfo> picList = new ArrayList<ImageInfo>(imageInfoList);
                mTPNativeAdView.setPicObject(picList);
            }

        }

        double ratingValue = tapFeedAd.getScore();
        Log.i("StarRating", "TapTap StarRating: " + ratingValue);
        // Set even when the score is zero, unlike the text fields, which are skipped when empty.
        mTPNativeAdView.setStarRating(ratingValue);
    }

    private TPNativeAdView setMiitInfo(TapFeedAd tapFeedAd) {
        // Returns a fresh view with app name, version and developer name filled from the
        // compliance info when present; null compliance info gives a view with none of them set.
        TPNativeAdView tpNativeAdView = new TPNativeAdView();
        ComplianceInfo complianceInfo = tapFeedAd.getComplianceInfo();
        if (complianceInfo != null) {

            String appName = complianceInfo.getAppName();
            if (!TextUtils.isEmpty(appName)) {
                tpNativeAdView.setAppName(appName);
            }

            //软件版本
            String appVersion = complianceInfo.getAppVersion();
            if (!TextUtils.isEmpty(appVersion)) {
                tpNativeAdView.setVersionName(appVersion);
            }

            //开发者名字
            String developerName = complianceInfo.getDeveloperName();
            if (!TextUtils.isEmpty(developerName)) {
                tpNativeAdView.setAuthorName(developerName);
            }

        }
        return tpNativeAdView;
    }

    @Override
    public ArrayList<String> getDownloadImgUrls() {
        if (mTPNativeAdView != null) {
            // The inherited list is cleared on each call so repeated calls do not pile up URLs; it
            // then holds the icon and then the main image, each only if non-empty.
            downloadImgUrls.clear();

            String iconImageUrl = mTPNativeAdView.getIconImageUrl();
            if (!TextUtils.isEmpty(iconImageUrl)) {
                downloadImgUrls.add(iconImageUrl);
            }

            String mainImageUrl = mTPNativeAdView.getMainImageUrl();
            if (!TextUtils.isEmpty(mainImageUrl)) {
                downloadImgUrls.add(mainImageUrl);
            }
        }
        return super.getDownloadImgUrls();
    }

    @Override
    public Object getNetworkObj() {
        // Exposes the raw SDK feed ad for callers that need network-specific access.
        return mTapFeedAd;
    }

    @Override
    public void clean() {
        if (mTapAdNative != null) {
            mTapAdNative.dispose();
        }
        // The global context must be the Application for this cast, matching the cast used when
        // the callbacks were registered.
        if (callbacks != null) {
            Context context = GlobalTradPlus.getInstance().getContext();
            if (context != null) {
                ((Application) context).unregisterActivityLifecycleCallbacks(callbacks);
            }
        }
    }

    /**
     * Returns no render view, custom container or media views, so the data in getTPNativeView is
     * the only content this ad supplies.
     */
    @Override
    public View getRenderView() {
        return null;
    }

    @Override
    public int getNativeAdType() {
        return 0;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }

    @Override
    public List<View> getMediaViews() {
        return null;
    }

    @Override
    public TPNativeAdView getTPNativeView() {

        return mTPNativeAdView;
    }


    @Override
    public void registerClickView(ViewGroup container, ArrayList<View> clickViews) {

        // A view tagged tp_action in the container is handed to the SDK as a dislike view; without
        // one the list is empty. The container must not be null.
        View actionView = container.findViewWithTag("tp_action");
        List<View> dislikeViews = new ArrayList<>();
        if (actionView != null) {
            dislikeViews.add(actionView);
        }

        if (mTapFeedAd != null) {
            mTapFeedAd.registerViewForInteraction(
                    container,
                    clickViews,
                    dislikeViews,
                    null,
                    null,
                    null, new TapFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TapFeedAd tapFeedAd) {
                            //广告被点击
                            Log.i(TAG, "onAdClicked: ");
                            if (mShowListener != null) {
                                mShowListener.onAdClicked();
                            }
                        }

                        // A creative click reports the same onAdClicked as a general click, so
                        // both count alike.
                        @Override
                        public void onAdCreativeClick(View view, TapFeedAd tapFeedAd) {
                            Log.i(TAG, "onAdCreativeClick: ");
                            if (mShowListener != null) {
                                mShowListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow(TapFeedAd tapFeedAd) {
                            //广告展示时回调
                            Log.i(TAG, "onAdShow: ");
                            if (mShowListener != null) {
                                mShowListener.onAdShown();
                            }
                        }
                    });

            // video mode: put the ad view in place of the image view
            if (imageMode == 2) {
                // The SDK supplies its own view for video, which takes over the slot of the
                // tp_image placeholder.
                View adView = mTapFeedAd.getAdView();

                View imageView = container.findViewWithTag("tp_image");
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    ViewParent parent = imageView.getParent();
                    // The swap needs both a parent and layout params; the ad view is appended with
                    // the placeholder's params, so it ends up last among its siblings rather than
                    // at the old index.
                    if (parent != null && layoutParams != null) {
                        ViewGroup parentGroup = (ViewGroup) parent;
                        parentGroup.removeView(imageView);
                        parentGroup.addView(adView, layoutParams);

                        // An ad view already among the click views is moved to the end of the
                        // list; one not present is not added.
                        if (clickViews.contains(adView)) {
                            clickViews.remove(adView);
                            clickViews.add(adView);
                        }
                    }

                }

                // Lifecycle hooks are installed only in video mode; the resume and pause of any
                // activity, not just the ad's host, resume and pause the SDK object.
                Context context = GlobalTradPlus.getInstance().getContext();
                if (context != null) {
                    callbacks = new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            if (mTapAdNative != null) {
                                mTapAdNative.resume();
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            if (mTapAdNative != null) {
                                mTapAdNative.pause();
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {

                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    };
                    ((Application) context).registerActivityLifecycleCallbacks(callbacks);
                }
            }

        }
    }
}
