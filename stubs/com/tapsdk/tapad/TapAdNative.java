// Stand-in for the ad network SDK's ad loader: answers each load from the fill set for the space id
// (TapAdManager.setFill), or with onError when there is none.
package com.tapsdk.tapad;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calls the load listener at once on the calling thread, before the load method returns, from the
 * fill set locally, unlike the SDK, which requests the ad over the network and answers later.
 */
public class TapAdNative {
    public static final int NO_FILL = 1001;
    private static final String TAG = "TapAdNative";

    private final Activity activity;
    private final List<TapAd> ads = new ArrayList<>();

    TapAdNative(Activity activity) {
        this.activity = activity;
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(TapBannerAd ad);
    }

    public interface InterstitialAdListener extends ErrorListener {
        void onInterstitialAdLoad(TapInterstitialAd ad);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TapFeedAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public interface SplashAdListener extends ErrorListener {
        void onSplashAdLoad(TapSplashAd ad);
    }

    private TapAdManager.Fill fill(AdRequest request, ErrorListener listener) {
        TapAdManager.Fill fill = TapAdManager.get().fillFor(request);
        if (fill == null) {
            listener.onError(NO_FILL, "no fill for space id " + request.getSpaceId());
        }
        return fill;
    }

    private <T extends TapAd> T keep(T ad) {
        ads.add(ad);
        return ad;
    }

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        TapAdManager.Fill fill = fill(request, listener);
        if (fill != null) listener.onBannerAdLoad(keep(new TapBannerAd(activity, fill)));
    }

    public void loadInterstitialAd(AdRequest request, InterstitialAdListener listener) {
        TapAdManager.Fill fill = fill(request, listener);
        if (fill != null) listener.onInterstitialAdLoad(keep(new TapInterstitialAd(activity, fill)));
    }

    public void loadFeedAd(AdRequest request, FeedAdListener listener) {
        TapAdManager.Fill fill = fill(request, listener);
        if (fill != null) listener.onFeedAdLoad(Collections.singletonList(keep(new TapFeedAd(activity, fill))));
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        TapAdManager.Fill fill = fill(request, listener);
        if (fill != null) {
            TapRewardVideoAd ad = keep(new TapRewardVideoAd(activity, fill));
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        }
    }

    public void loadSplashAd(AdRequest request, SplashAdListener listener) {
        TapAdManager.Fill fill = fill(request, listener);
        if (fill != null) listener.onSplashAdLoad(keep(new TapSplashAd(activity, fill)));
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    /** Disposes every ad this loader served. */
    public void dispose() {
        for (TapAd ad : ads) ad.dispose();
        ads.clear();
    }
}
