/*
 * Connects TapTap reward video ads to the TradPlus reward adapter contract. loadCustomAd reads the
 * placement and reward options from the extras and registers the load listener with a
 * per-placement callback router. It then initializes the SDK through TapTapInitManager, and
 * request runs only once that succeeds. request builds an AdRequest and reports a load only after
 * the creative is cached. In bidding mode, entered through getC2SBidding, the cached ad's price is
 * reported first, and a later loadCustomAd hands over that cached ad instead of requesting again.
 * showAd registers the show listener with the router, and the interaction listener forwards
 * playback events through it, granting the reward at close.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TapTapRewardVideo extends TPRewardAdapter {

    private String mPlacementId;
    private static final String TAG = "TapTapRewardVideo";

    private TapRewardVideoAd mTapRewardVideoAd;

    /**
     * Listeners are looked up through this per-placement router rather than held directly, so
     * every callback reaches whatever listener the router holds for mPlacementId.
     */
    private InterstitialCallbackRouter mCallbackRouter;

    private TapAdNative tapAdNative;

    private boolean hasGrantedReward = false; //reward verified by TapTap
    private boolean alwaysRewardUser; //always reward
    private String userId; //reward request userId
    private String customData; //reward request customData

    /**
     * Only getC2SBidding sets this; isBiddingLoaded becomes true once a bidding load has cached an
     * ad, which makes the next request call complete from that ad.
     */
    private boolean isC2SBidding;
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;
    private boolean isBiddingLoaded;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // With no load listener and no bidding session there is no one to report to, so nothing is
        // loaded.
        if (mLoadAdapterListener == null && !isC2SBidding){
            return;
        }

        if (serverExtras != null && serverExtras.size() > 0) {

            mPlacementId = serverExtras.get("placementId");

            // The value is parsed as an integer: "1" enables the unconditional reward, any other
            // number disables it, and a non-numeric value makes parseInt throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(serverExtras.get("always_reward"))){
                alwaysRewardUser = Integer.parseInt(serverExtras.get("always_reward")) == 1;
            }

            mCallbackRouter = InterstitialCallbackRouter.getInstance();
            // After registering, the field is replaced by whatever the router returns for this
            // placement, so later load reports go through the router's copy.
            mCallbackRouter.addListener(mPlacementId, mLoadAdapterListener);
            mLoadAdapterListener = mCallbackRouter.getListener(mPlacementId);

            if (localExtras != null && localExtras.size() > 0) {
                // Both values are cast to String and copied only when their keys are present;
                // request attaches them only if they are non-empty.
                if (localExtras.containsKey("user_id")) {
                    userId = (String) localExtras.get("user_id");
                }
                if (localExtras.containsKey("custom_data")) {
                    customData = (String) localExtras.get("custom_data");
                }
            }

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
            // Missing or empty server extras mean there is no placement id, so the configuration
            // error goes to the bidding listener or the load listener, depending on the mode.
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

        // This is the second pass of a bidding flow: the ad was already cached during
        // getC2SBidding, so it is handed over without another network request.
        if (isC2SBidding && isBiddingLoaded){
            if (mLoadAdapterListener != null){
                setNetworkObjectAd(mTapRewardVideoAd);
                mLoadAdapterListener.loadAdapterLoaded(null);
            }
            return;
        }

        // The SDK's ad native is built on the current Activity from GlobalTradPlus, not on the
        // Context passed to loadCustomAd.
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
        // The placement id must be numeric, for example "1234" becomes space id 1234; a null or
        // non-digit id makes parseInt throw.
        builder.withSpaceId(Integer.parseInt(mPlacementId));

        if (!TextUtils.isEmpty(userId)){
            Log.i(TAG, "RewardData: userId : " + userId);
            builder.withUserId(userId);
        }

        if (!TextUtils.isEmpty(customData)){
            Log.i(TAG, "RewardData: customData : " + customData);
            // The custom data travels in the request's extra1 field.
            builder.withExtra1(customData);
        }

        AdRequest adRequest = builder.build();
        tapAdNative.loadRewardVideoAd(adRequest, new TapAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError, code :" + code + ", message :" + message);

                // During bidding, load errors go only to the bidding listener; otherwise they
                // become a TPError carrying the SDK's code and message.
                if (isC2SBidding){
                    if (onC2STokenListener != null){
                        onC2STokenListener.onC2SBiddingFailed(code + "", message);
                    }
                } else {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorMessage(message);
                    tpError.setErrorCode(code+"");

                    if (mLoadAdapterListener != null){
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                }
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd) {
                // Nothing is reported here; the load counts as finished only in
                // onRewardVideoCached.
                Log.i(TAG, "onRewardVideoAdLoad: 获取广告成功");
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd tapRewardVideoAd) {
                Log.i(TAG, "onRewardVideoCached: 获取广告素材成功");
                // The ad is stored in both modes, so that a bidding win can later be handed over
                // by request.
                mTapRewardVideoAd = tapRewardVideoAd;

                if (isC2SBidding){
                    if (onC2STokenListener != null){
                        Map<String, Object> mediaExtraInfo = tapRewardVideoAd.getMediaExtraInfo();
                        // The price is read as a Long from the media extra info. A missing or
                        // non-positive price fails the bid, for example 0 fails while 150 yields
                        // onC2SBiddingResult(150.0).
                        Long price = (Long) mediaExtraInfo.get("bid_price");
                        Log.i(TAG, "bid price: " + price);

                        if (price == null || price <= 0){
                            onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is Empty");
                            // Returning here leaves isBiddingLoaded false, so a later loadCustomAd
                            // makes a fresh request instead of reusing this ad.
                            return;
                        }

                        onC2STokenListener.onC2SBiddingResult(price.doubleValue());
                    }
                    // This is set even when no bidding listener is attached, so the next request
                    // still reuses the cached ad.
                    isBiddingLoaded = true;
                } else {
                    if (mLoadAdapterListener != null){
                        setNetworkObjectAd(tapRewardVideoAd);
                        mLoadAdapterListener.loadAdapterLoaded(null);
                    }
                }
            }
        });
    }

    @Override
    public void showAd() {

        if (mShowListener == null) {
            return;
        }

        // The show listener is stored in the router first, so the failure paths below and every
        // interaction callback read it back from there.
        mCallbackRouter.addShowListener(mPlacementId, mShowListener);

        if (mTapRewardVideoAd == null){
            if (mCallbackRouter.getShowListener(mPlacementId) != null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
            }
            return;
        }

        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null){
            if (mCallbackRouter.getShowListener(mPlacementId) != null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoError(new TPError("Context is not Acvitiy context"));
            }
            return;
        }

        Log.i(TAG, "showAd: ");
        // The interaction listener is attached just before showing, so playback events reach the
        // show listener stored for this placement.
        mTapRewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);

        //展示广告
        mTapRewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void clean() {

        // The interaction listener is detached before dispose, and the router's listeners for the
        // placement are removed when a placement was read.
        if (mTapRewardVideoAd != null){
            mTapRewardVideoAd.setRewardAdInteractionListener(null);
            mTapRewardVideoAd.dispose();
            mTapRewardVideoAd = null;
        }

        if (tapAdNative != null){
            tapAdNative.dispose();
        }
        if (mPlacementId != null){
            mCallbackRouter.removeListeners(mPlacementId);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the base-class timeout, not on whether mTapRewardVideoAd holds
        // an ad.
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

    /**
     * onAdShow reports both shown and video start; onAdClose reports video end, then the reward if
     * earned, then closed, always in that order.
     */
    private final TapRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TapRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.i(TAG, "onAdShow: ");

            if (mCallbackRouter.getShowListener(mPlacementId) != null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdShown();
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoStart();
            }
        }

        @Override
        public void onAdClose() {
            Log.i(TAG, "onAdClose: ");

            if (mCallbackRouter.getShowListener(mPlacementId) != null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoEnd();

                // A reward is paid at close if TapTap verified it or always_reward was 1. For
                // example, a verify of false with always_reward 0 gives end and closed but no
                // onReward.
                if (hasGrantedReward || alwaysRewardUser){
                    mCallbackRouter.getShowListener(mPlacementId).onReward();
                }
                mCallbackRouter.getShowListener(mPlacementId).onAdClosed();
            }

        }

        @Override
        public void onVideoComplete() {
            // Completion is only logged; video end is reported from onAdClose.
            Log.i(TAG, "onVideoComplete: ");
        }

        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError: ");
            TPError error = new TPError("Didn't find valid adv.Show Failed");
            if (mCallbackRouter.getShowListener(mPlacementId) != null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoError(error);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
            Log.i(TAG, "onRewardVerify: " + rewardVerify);
            // Each verify result overwrites the last one, so a later false clears an earlier true.
            hasGrantedReward = rewardVerify;
        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "onSkippedVideo: ");
            if (mCallbackRouter.getShowListener(mPlacementId) != null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdSkiped();
            }
        }
    };
}
