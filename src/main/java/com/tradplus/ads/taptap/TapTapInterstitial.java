/*
 * Loads and shows a TapTap interstitial through the TradPlus adapter contract, as a normal load or
 * a client-side bid. loadCustomAd registers the load listener with InterstitialCallbackRouter
 * under the placement id and runs the shared init. On success, request() loads the ad from the
 * numeric placement id. The loaded TapInterstitialAd goes out through setNetworkObjectAd, while
 * loadAdapterLoaded gets null. showAd registers the show listener with the router and shows the ad
 * on the current Activity. mInteractionListener forwards show, close and error events to the
 * router's show listener for that placement, and clean() disposes the ad and loader and drops the
 * router entries.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TapTapInterstitial extends TPInterstitialAdapter {
    private static final String TAG = "TapTapInterstitial";

    private String mPlacementId;
    /**
     * Router from InterstitialCallbackRouter.getInstance(). loadCustomAd sets it together with
     * mPlacementId.
     */
    private InterstitialCallbackRouter mCallbackRouter;

    private TapAdNative tapAdNative;

    private TapInterstitialAd mTapInterstitialAd;


    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;

    /**
     * Set once a bid load succeeds with a positive price, or with no bidding listener present.
     * request() then delivers the stored ad without loading again.
     */
    private boolean isBiddingLoaded;

    private boolean isC2SBidding;

    @Override
    public void loadCustomAd(final Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if(mLoadAdapterListener == null&&!isC2SBidding){
            return;
        }

        if (serverExtras != null && serverExtras.size() > 0) {
            mPlacementId = serverExtras.get("placementId");
            mCallbackRouter = InterstitialCallbackRouter.getInstance();
            // From here on, the adapter uses whatever load listener the router holds for this
            // placement, which is not necessarily the one it was given.
            mCallbackRouter.addListener(mPlacementId,mLoadAdapterListener);
            mLoadAdapterListener = mCallbackRouter.getListener(mPlacementId);
            TapTapInitManager.getInstance().initSDK(context,localExtras,serverExtras, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    request();
                }

                @Override
                public void onFailed(String code, String msg) {
                    if(mLoadAdapterListener!=null){
                        TPError tpError = new TPError("Third-party network SDK failed to init");
                        tpError.setErrorCode(code);
                        tpError.setErrorMessage(msg);
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }

                    if(onC2STokenListener!=null){
                        onC2STokenListener.onC2SBiddingFailed(code + "",msg);
                    }
                }
            });
        } else {
            if(isC2SBidding){
                if(onC2STokenListener!=null){
                    onC2STokenListener.onC2SBiddingFailed("", "Native Network or Custom Event adapter was configured incorrectly.");
                }
            }else {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
        }
    }

    private void request(){
        // Second stage of a bid: the ad loaded during bidding is delivered without a new request.
        if (isC2SBidding && isBiddingLoaded) {
            if (mLoadAdapterListener != null) {
                setNetworkObjectAd(mTapInterstitialAd);
                // The ad travels through setNetworkObjectAd, and the load callback itself carries
                // null.
                mLoadAdapterListener.loadAdapterLoaded(null);
            }
            return;
        }

        final Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if(mLoadAdapterListener!=null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            if(onC2STokenListener!=null){
                onC2STokenListener.onC2SBiddingFailed("", "Context is not Acvitiy context");
            }
            return;
        }
        tapAdNative = TapAdManager.get().createAdNative(activity);

        // Needs a decimal integer placement id. For example "2002" becomes space id 2002, and a
        // null or non-numeric id throws NumberFormatException.
        AdRequest request = new AdRequest.Builder().withSpaceId(Integer.parseInt(mPlacementId)).build();
        tapAdNative.loadInterstitialAd(request,new TapAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(TapInterstitialAd ad) {
                Log.i(TAG, "onInterstitialAdLoad: 获取广告素材成功");

                mTapInterstitialAd = ad;

                // While bidding, the ad is stored and only its price goes out. Delivery waits for
                // the next request().
                if(isC2SBidding){
                    if (onC2STokenListener != null) {
                        // A missing bid_price, or one of zero or less, fails the bid and leaves
                        // isBiddingLoaded false.
                        Long ecpmValue = (Long) ad.getMediaExtraInfo().get("bid_price");
                        Log.i(TAG,"bid price: " + ecpmValue);

                        if(ecpmValue == null || ecpmValue <= 0) {
                            onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is Empty");
                            return;
                        }

                        onC2STokenListener.onC2SBiddingResult(ecpmValue.doubleValue());
                    }

                    isBiddingLoaded = true;
                }else {
                    if (mLoadAdapterListener != null) {
                        setNetworkObjectAd(ad);
                        mLoadAdapterListener.loadAdapterLoaded(null);
                    }
                }

            }

            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "onError, code :" + code + ", message :" + msg);
                // Bidding errors reach only the bidding listener.
                if(isC2SBidding){
                    if(onC2STokenListener!=null){
                        onC2STokenListener.onC2SBiddingFailed(""+code, msg);
                    }
                }else {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorMessage(msg);
                    tpError.setErrorCode(code + "");
                    if (mLoadAdapterListener != null) {
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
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
        // Registered before any check, so the failures below and later interaction events all go
        // to the router's show listener for this placement.
        mCallbackRouter.addShowListener(mPlacementId,mShowListener);

        // With no loaded ad, the show fails at once.
        if (mTapInterstitialAd == null) {
            if(mCallbackRouter.getShowListener(mPlacementId)!=null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
            }

            return;
        }

        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (activity == null) {
            if(mCallbackRouter.getShowListener(mPlacementId)!=null) {
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoError(new TPError("Context is not Acvitiy context"));
            }

            return;
        }
        Log.i(TAG, "showAd: ");
        // Attached just before show, so events from this display reach mInteractionListener.
        mTapInterstitialAd.setInteractionListener(mInteractionListener);
        mTapInterstitialAd.show(activity);
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on isAdsTimeOut. Whether mTapInterstitialAd is set is not checked
        // here.
        return !isAdsTimeOut();
    }

    @Override
    public void clean() {
        if (null != mTapInterstitialAd) {
            mTapInterstitialAd.setInteractionListener(null);
            mTapInterstitialAd.dispose();
            mTapInterstitialAd = null;
        }
        if(tapAdNative!=null){
            tapAdNative.dispose();
        }
        // mCallbackRouter is non-null whenever mPlacementId is, because loadCustomAd assigns the
        // router right after the id.
        if(mPlacementId!=null){
            mCallbackRouter.removeListeners(mPlacementId);
        }
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, TPBaseAdapter.OnC2STokenListener listener) {
        this.onC2STokenListener = listener;
        isC2SBidding = true;
        // The flag and listener must be set before loadCustomAd, because its entry guard and the
        // load callbacks read them.
        loadCustomAd(context,localExtras,serverExtras);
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
     * Looks up the show listener at each event instead of keeping one, so it follows the router's
     * current entry for mPlacementId.
     */
    private final TapInterstitialAd.InterstitialAdInteractionListener mInteractionListener = new TapInterstitialAd.InterstitialAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.d(TAG, "onShow");
            if(mCallbackRouter.getShowListener(mPlacementId)!=null){
                mCallbackRouter.getShowListener(mPlacementId).onAdShown();
            }
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            if(mCallbackRouter.getShowListener(mPlacementId)!=null){
                mCallbackRouter.getShowListener(mPlacementId).onAdClosed();
            }
        }

        @Override
        public void onAdError() {
            Log.d(TAG, "onAdError");
            TPError tpError = new TPError("Didn't find valid adv.Show Failed");
            if(mCallbackRouter.getShowListener(mPlacementId)!=null){
                mCallbackRouter.getShowListener(mPlacementId).onAdVideoError(tpError);
            }
        }
    };
}
