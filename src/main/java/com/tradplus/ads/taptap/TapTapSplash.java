/*
 * Connects TapTap splash ads to the TradPlus splash adapter contract. loadCustomAd reads the
 * placement id and initializes the SDK through TapTapInitManager, after which request loads a
 * splash ad through an ad native built on the current Activity. When the ad loads, it gets an
 * interaction listener that turns skip or time-over into one closed event. The adapter then either
 * reports the bid price (bidding mode, entered via getC2SBidding) or reports the ad as loaded. A
 * later loadCustomAd after a successful bid hands over the stored ad, and showAd adds the ad's
 * view to the container and reports it shown at once.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapSplashAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TapTapSplash extends TPSplashAdapter {

    private String mPlacementId;
    private static final String TAG = "TapTapSplash";
    private TapAdNative tapAdNative;

    private TapSplashAd mTapSplashAd;

    /**
     * Only getC2SBidding sets isC2SBidding; isBiddingLoaded marks that a bidding load succeeded,
     * so the next request reuses mTapSplashAd.
     */
    private boolean isC2SBidding;
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;
    private boolean isBiddingLoaded;

    /**
     * Guards skip and time-over so closed fires at most once. Whichever of the two events comes
     * first sets it to 1.
     */
    private int closeState = 0; //0, can close ad; 1, can't close ad.

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // With neither a load listener nor a bidding session there is nobody to notify, so the
        // call returns.
        if (mLoadAdapterListener == null && !isC2SBidding){
            return;
        }

        if (serverExtras != null && serverExtras.size() > 0) {

            // Only the placement id is read here; both extras maps are otherwise passed only to
            // SDK initialization.
            mPlacementId = serverExtras.get("placementId");

            // The ad is requested only after the SDK reports a successful init; on failure, each
            // listener that exists is told.
            TapTapInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    request();
                }

                @Override
                public void onFailed(String code, String message) {
                    if (mLoadAdapterListener != null){
                        TPError tpError = new TPError("Third-party network SDK failed to init");
                        tpError.setErrorCode(code);
                        tpError.setErrorMessage(message);
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                    if (onC2STokenListener != null){
                        onC2STokenListener.onC2SBiddingFailed(code+"", message);
                    }
                }
            });
        } else {
            // Empty or missing server extras leave no placement id, so a configuration error is
            // reported on the active path.
            if (isC2SBidding){
                if (onC2STokenListener != null){
                    onC2STokenListener.onC2SBiddingFailed("", "Native Network or Custom Event adapter was configured incorrectly.");
                }
            }else {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
        }
    }

    private void request(){

        // This is the second pass of a bidding flow: the ad loaded during getC2SBidding is handed
        // over without a new request.
        if (isC2SBidding && isBiddingLoaded){
            if (mLoadAdapterListener != null){
                setNetworkObjectAd(mTapSplashAd);
                mLoadAdapterListener.loadAdapterLoaded(null);
            }
            return;
        }

        // The ad native needs an Activity, taken from GlobalTradPlus instead of the Context passed
        // in.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null){
            if (mLoadAdapterListener != null){
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            if (onC2STokenListener != null){
                onC2STokenListener.onC2SBiddingFailed("", "Context is not Acvitiy context");
            }
            return;
        }

        tapAdNative = TapAdManager.get().createAdNative(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        // The placement id must parse as an int, for example "5678" becomes space id 5678; null or
        // non-digits throw.
        builder.withSpaceId(Integer.parseInt(mPlacementId));

        AdRequest adRequest = builder.build();
        tapAdNative.loadSplashAd(adRequest, new TapAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                // In bidding mode, errors go only to the bidding listener; otherwise they become a
                // TPError carrying the SDK code and message.
                if (isC2SBidding){
                    if (onC2STokenListener != null){
                        onC2STokenListener.onC2SBiddingFailed(code + "", message);
                    }
                } else {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorCode(code + "");
                    tpError.setErrorMessage(message);
                    Log.i(TAG, "code :" + code + ", message :" + message);

                    if (mLoadAdapterListener != null){
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                }
            }

            @Override
            public void onSplashAdLoad(TapSplashAd tapSplashAd) {
                // The ad is stored before pricing, so a winning bid can later be handed over by
                // request.
                mTapSplashAd = tapSplashAd;

                // The listener is attached at load time, so skip and time-over events after showAd
                // reach mShowListener.
                mTapSplashAd.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "onAdSkip: ");
                        if (mShowListener != null && closeState == 0) {
                            closeState = 1;
                            // Shown was reported when the view was added in showAd.
                            mShowListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "onAdTimeOver: ");
                        // If skip already fired, closeState is 1 and this second end event reports
                        // nothing.
                        if (mShowListener != null && closeState == 0) {
                            closeState = 1;
                            mShowListener.onAdClosed();
                        }
                    }
                });

                Log.i(TAG, "onSplashAdLoad: ");

                if (isC2SBidding){
                    if (onC2STokenListener != null){
                        Map<String, Object> mediaExtraInfo = tapSplashAd.getMediaExtraInfo();
                        // The price is read as a Long. A missing or non-positive value fails the
                        // bid, for example 0 fails while 300 yields onC2SBiddingResult(300.0).
                        Long price = (Long) mediaExtraInfo.get("bid_price");
                        Log.i(TAG, "bid price: " + price);

                        if (price == null || price <= 0){
                            onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is Empty");
                            // Returning leaves isBiddingLoaded false, so the next load makes a
                            // fresh request.
                            return;
                        }

                        onC2STokenListener.onC2SBiddingResult(price.doubleValue());
                    }
                    // This is set even without a bidding listener, so the next request reuses the
                    // stored ad.
                    isBiddingLoaded = true;
                } else {
                    if (mLoadAdapterListener != null){
                        setNetworkObjectAd(tapSplashAd);
                        mLoadAdapterListener.loadAdapterLoaded(null);
                    }
                }
            }
        });
    }

    @Override
    public void showAd() {

        // getSplashView needs an Activity, so with no current Activity the show fails before the
        // ad is touched.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null){
            if (mShowListener != null) {
                mShowListener.onAdVideoError(new TPError("Context is not Acvitiy context"));
            }
            Log.i(TAG, "showAd, activity == null");
            return;
        }

        // Both the ad and a container are needed; adding the view displays it, so shown is
        // reported then.
        if (mTapSplashAd != null && mAdContainerView != null){
            // The view is built from the current Activity and added to the container supplied by
            // the base adapter.
            View view = mTapSplashAd.getSplashView(activity);
            mAdContainerView.addView(view);
            if (mShowListener != null) {
                mShowListener.onAdShown();
            }
        }else {
            // A missing ad or container is reported through the show listener.
            if (mShowListener != null){
                mShowListener.onAdVideoError(new TPError("Unspecified error."));
            }

            Log.i(TAG, "showAd, but mTapSplashAd == null or mAdContainerView == null");
        }
    }

    @Override
    public void clean() {

        // The interaction listener is cleared before dispose, so no skip or time-over callback
        // runs on a disposed ad.
        if (mTapSplashAd != null){
            mTapSplashAd.setSplashInteractionListener(null);
            mTapSplashAd.dispose();
            mTapSplashAd = null;
        }

        if (tapAdNative != null){
            tapAdNative.dispose();
        }
    }

    @Override
    public boolean isReady() {
        // Readiness follows only the base-class timeout, not whether mTapSplashAd is set.
        return !isAdsTimeOut();
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, TPBaseAdapter.OnC2STokenListener onC2STokenListener) {
        this.onC2STokenListener = onC2STokenListener;
        isC2SBidding = true;
        loadCustomAd(context, localExtras, serverExtras);
    }

    @Override
    public String getNetworkName() {
        return "TapTap";
    }

    @Override
    public String getNetworkVersion() {
        return "3.16.3.18";
    }
}
