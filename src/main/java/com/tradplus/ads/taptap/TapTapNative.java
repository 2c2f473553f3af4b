/*
 * Adapts a TapTap feed ad to the TradPlus native adapter, either as a plain load or as a
 * client-side bid. Both paths enter loadCustomAd, which reads the placement and local options,
 * initialises the SDK through TapTapInitManager and, on success, calls request. In a plain load,
 * request fetches a feed ad, wraps the first one in TapTapNativeAd and hands it to
 * downloadAndCallback. In a bid, getC2SBidding sets the bidding flag first. The first request then
 * only reports the price and keeps the ad, and a later load with isBiddingLoaded set wraps that
 * stored ad without fetching again.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.List;
import java.util.Map;

public class TapTapNative extends TPNativeAdapter {

    public static final String TAG = "TapTapNative";
    private String mPlacementId;
    /**
     * Feed ad kept between the bidding fetch and the later wrap; onFeedAdLoad sets it and request
     * reads it.
     */
    private TapFeedAd tapFeedAd;
    private TapTapNativeAd tapTapNativeAd;
    /**
     * Only the exact string "true" under need_down_load_img turns this on; the value is passed to
     * downloadAndCallback.
     */
    private boolean mNeedDownloadImg = false;
    /**
     * Only getC2SBidding sets this and nothing here resets it, so once true every later load on
     * this instance takes the bidding branches.
     */
    private boolean isC2SBidding;
    private String nativeCTAText;
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;
    /**
     * Becomes true only after a fetched ad passes the bid step; request then skips the network
     * fetch and reuses tapFeedAd.
     */
    private boolean isBiddingLoaded;
    /**
     * Created per network fetch from the current activity and kept so the wrapped ad and clean can
     * dispose it.
     */
    private TapAdNative tapAdNative;


    @Override
    public String getNetworkName() {
        return "TapTap";
    }

    @Override
    public String getNetworkVersion() {
        return "3.16.3.18";
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localParams, Map<String, String> serverParams) {
        // With no load listener and no bid in progress there is nobody to report to, so the load
        // is dropped.
        if (mLoadAdapterListener == null && !isC2SBidding ) {
            return;
        }

        // Missing or empty server parameters are reported to the listener of the current mode,
        // then the load stops.
        if (serverParams == null || serverParams.size() <= 0) {
            if (isC2SBidding ) {
                if (onC2STokenListener != null) {
                    onC2STokenListener.onC2SBiddingFailed("", "Native Network or Custom Event adapter was configured incorrectly.");
                }
            } else {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
            return;
        }

        mPlacementId = serverParams.get("placementId");


        if (localParams != null && localParams.size() > 0) {
            if (localParams.containsKey("need_down_load_img")) {
                // The value is cast to String, so the option must arrive as text such as "true",
                // not as a Boolean.
                String needDownLoadImg = (String) localParams.get("need_down_load_img");
                if (needDownLoadImg.equals("true")) {
                    mNeedDownloadImg = true;
                }
            }

            if (localParams.containsKey("tap_native_cta")) {
                nativeCTAText = (String) localParams.get("tap_native_cta");
            }
        }

        // request runs only from the init success callback, so the SDK is initialised before any
        // ad is requested.
        TapTapInitManager.getInstance().initSDK(context, localParams, serverParams, new TPInitMediation.InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: ");
                TapTapNative.this.request();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.i(TAG, "onFailed: ");
                // Init failure notifies every listener that is set, whatever the mode.
                if (mLoadAdapterListener != null) {
                    TPError error = new TPError("Third-party network SDK failed to init");
                    error.setErrorCode(code);
                    error.setErrorMessage(msg);
                    mLoadAdapterListener.loadAdapterLoadFailed(error);
                }
                if (onC2STokenListener != null) {
                    onC2STokenListener.onC2SBiddingFailed(code + "", msg);
                }
            }
        });
    }

    private void request() {

        // break, after getting C2S token
        if (isC2SBidding  && isBiddingLoaded) {
            // Wraps the ad fetched during bidding together with the ad native object that loaded
            // it, so the ad that carried the bid is the one delivered.
            tapTapNativeAd = new TapTapNativeAd(tapAdNative, tapFeedAd, nativeCTAText);
            downloadAndCallback(tapTapNativeAd, mNeedDownloadImg);
            return;
        }


        // createAdNative needs an Activity, so without a current one the load fails for both
        // listeners.
        Activity activity = GlobalTradPlus.getInstance().getActivity();

        if (activity == null) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            if (onC2STokenListener != null) {
                onC2STokenListener.onC2SBiddingFailed("", "Context is not Acvitiy context");
            }

            return;
        }

        tapAdNative = TapAdManager.get().createAdNative(activity);

        // The placement id must be a decimal integer string: "1000123" becomes space id 1000123,
        // while a null or non-numeric value makes parseInt throw.
        AdRequest.Builder builder = new AdRequest.Builder().withSpaceId(Integer.parseInt(mPlacementId));


        tapAdNative.loadFeedAd(builder.build(), new TapAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError, code :" + code + ", message :" + message);
                // Network errors go only to the bid listener while bidding, and only to the load
                // listener otherwise.
                if (isC2SBidding) {
                    if (onC2STokenListener != null) {
                        onC2STokenListener.onC2SBiddingFailed(code + "", message);
                    }
                } else {
                    TPError error = new TPError("Third-party network failed to provide an ad.");
                    error.setErrorMessage(message);
                    error.setErrorCode(code + "");
                    if (mLoadAdapterListener != null) {
                        mLoadAdapterListener.loadAdapterLoadFailed(error);
                    }
                }

            }

            @Override
            public void onFeedAdLoad(List<TapFeedAd> feedAdList) {
                // Only the first ad of the list is used; a null or empty list produces no callback
                // at all.
                if (feedAdList != null && feedAdList.size() > 0) {
                    tapFeedAd = feedAdList.get(0);
                    // Attaching the download listener here lets its events reach mDownloadListener
                    // in both modes.
                    tapFeedAd.setDownloadListener(downloadListener);
                    if (isC2SBidding ) {
                        if (onC2STokenListener != null) {
                            // bid_price is read from the media extra map as a Long; for example
                            // 1500 is reported as 1500.0.
                            Long price = (Long) tapFeedAd.getMediaExtraInfo().get("bid_price");
                            Log.i(TAG, "bid price: " + price);
                            // A missing, zero or negative price counts as a failed bid.
                            // isBiddingLoaded stays false, so a later request() fetches the ad again.
                            if (price != null && price > 0) {
                                onC2STokenListener.onC2SBiddingResult(price.doubleValue());
                            } else {
                                onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is Empty");
                                return;
                            }
                        }
                        // Also set when no bid listener is present, so the next request still
                        // reuses this ad.
                        isBiddingLoaded = true;
                    } else {
                        Log.i(TAG, "onFeedAdLoad: ");
                        tapTapNativeAd = new TapTapNativeAd(tapAdNative, tapFeedAd, nativeCTAText);
                        downloadAndCallback(tapTapNativeAd, mNeedDownloadImg);
                    }
                }
            }
        });
    }

    @Override
    public void clean() {
        if (tapAdNative != null) {
            // Releases the SDK object that made the load; the wrapped ad holds the same reference
            // and disposes it in its own clean.
            tapAdNative.dispose();
        }
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localParams, Map<String, String> serverParams, TPBaseAdapter.OnC2STokenListener onC2STokenListener) {
        // The listener and flag must be set before loadCustomAd, because its first check and each
        // later callback branch read them.
        this.onC2STokenListener = onC2STokenListener;
        isC2SBidding = true;
        loadCustomAd(context, localParams, serverParams);
    }

    /**
     * Field initialisers run at construction, so this listener exists before any request attaches
     * it. Each event is forwarded with zeros and nulls for the size and name arguments, since the
     * SDK callbacks carry at most a progress value.
     */
    private TapAppDownloadListener downloadListener = new TapAppDownloadListener() {
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadStart() {
            Log.i(TAG, "onDownloadStart: ");
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(0,0,null,null);
            }

        }

        @Override
        public void onUpdateDownloadProgress(int progress) {
            Log.i(TAG, "onUpdateDownloadProgress: " + progress);
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadUpdate(0,0,null,null, progress);
            }
        }

        @Override
        public void onDownloadComplete() {
            Log.i(TAG, "onDownloadComplete: ");
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFinish(0,0,null,null);
            }
        }

        @Override
        public void onDownloadError() {
            Log.i(TAG, "onDownloadError: ");
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(0,0,null,null);
            }
        }


        @Override
        public void onInstalled() {
            Log.i(TAG, "onInstalled: ");
            if (mDownloadListener != null) {
                mDownloadListener.onInstalled(0,0,null,null);
            }
        }
    };

}
