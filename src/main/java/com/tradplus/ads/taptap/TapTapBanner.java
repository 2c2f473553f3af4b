/*
 * Loads a TapTap banner through the TradPlus adapter contract, either as a normal load or as a
 * client-side bid. loadCustomAd reads the placement id and runs the shared TapTapInitManager init.
 * The init's success callback calls request(), which builds an ad request from the numeric
 * placement id. request() then turns the SDK callbacks into load, bid, shown, clicked and closed
 * events. getC2SBidding sets the bidding flag and listener before delegating to loadCustomAd. Once
 * a bid reports a price, the banner counts as loaded, so the next load hands it over without
 * another network request, and clean() releases the SDK ad and the native loader.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBannerAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class TapTapBanner extends TPBannerAdapter {
    private static final String TAG = "TapTapBanner";

    private String mPlacementId;
    private TapAdNative tapAdNative;
    /**
     * SDK banner from the latest successful load. clean() detaches its listener, disposes it and
     * clears the reference.
     */
    private TapBannerAd mTapBannerAd;
    /**
     * Wrapper around the banner view that is handed to the load listener. The interaction
     * callbacks report through it and skip the report while it is still null.
     */
    private TPBannerAdImpl mTpBannerAd;


    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;

    /**
     * Set once a bid load succeeds with a positive price, or with no bidding listener present.
     * request() then delivers the stored banner instead of loading again. Nothing in this class
     * resets it.
     */
    private boolean isBiddingLoaded;

    private double ecpmLevel;

    /**
     * True only after getC2SBidding. It routes load errors to the bidding listener and keeps a
     * loaded banner for later delivery.
     */
    private boolean isC2SBidding;

    @Override
    public void loadCustomAd(final Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A normal load needs mLoadAdapterListener to report to. A bid needs only the bidding
        // flag.
        if(mLoadAdapterListener == null&&!isC2SBidding){
            return;
        }

        // A null or empty serverExtras goes straight to the configuration failure; placementId is
        // read only from here.
        if (serverExtras != null && serverExtras.size() > 0) {
            mPlacementId = serverExtras.get("placementId");
            // Success is the only route to request(). On failure, every listener that is present
            // is told, in either mode.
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
                // Reached only outside bidding, where the entry guard already proved
                // mLoadAdapterListener non-null.
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
        }
    }

    private void request(){
        // Second stage of a bid: the banner was loaded and priced earlier, so it is handed to the
        // load listener without a new request. If that listener is null, nothing is reported.
        if (isC2SBidding && isBiddingLoaded) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoaded(mTpBannerAd);
            }
            return;
        }
        // Loading needs the current Activity from GlobalTradPlus, not the context given to
        // loadCustomAd. Without one, both listeners hear the same failure.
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

        // The placement id must be a decimal integer string, for example "1001" becomes space id
        // 1001. A null or non-numeric id makes parseInt throw NumberFormatException.
        AdRequest request = new AdRequest.Builder().withSpaceId(Integer.parseInt(mPlacementId)).build();
        tapAdNative.loadBannerAd(request, new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "onError , code :" + code + ", message :" + msg);
                // While bidding, errors go only to the bidding listener, even if a load listener
                // is also set.
                if(isC2SBidding){
                    if(onC2STokenListener!=null){
                        onC2STokenListener.onC2SBiddingFailed(""+code, msg);
                    }
                }else {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorCode(code + "");
                    tpError.setErrorMessage(msg);
                    if (mLoadAdapterListener != null) {
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                }
            }

            @Override
            public void onBannerAdLoad(final TapBannerAd ad) {
                mTapBannerAd = ad;
                // 设置用户操作回调监听
                ad.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onAdShow: ");
                        if (null != mTpBannerAd) {
                            mTpBannerAd.adShown();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "onAdClose: ");

                        if (null != mTpBannerAd) {
                            mTpBannerAd.adClosed();
                        }
                    }

                    // Only logs. Clicks reach the wrapper through onDownloadClick.
                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "onAdClick: ");

                    }

                    @Override
                    public void onDownloadClick() {
                        Log.i(TAG, "onDownloadClick: ");
                        if (null != mTpBannerAd) {
                            mTpBannerAd.adClicked();
                        }
                    }
                });

                final View bannerView = ad.getBannerView();
                // A load without a view counts as a failure. The load listener is told in either
                // mode, and the bidding listener only while bidding.
                if (bannerView == null) {
                    if(mLoadAdapterListener!=null){
                        TPError tpError = new TPError("Third-party network failed to provide an ad.");
                        tpError.setErrorMessage("onBannerAdLoad, but bannerView == null");
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                    if(isC2SBidding) {
                        if(onC2STokenListener != null) {
                            onC2STokenListener.onC2SBiddingFailed("", "onBannerAdLoad, but bannerView == null");
                        }
                    }
                    return;
                }
                mTpBannerAd = new TPBannerAdImpl(null, bannerView);
                // In bidding mode the banner is kept, not delivered. isBiddingLoaded is also set
                // when onC2STokenListener is null, because the price check is skipped.
                if(isC2SBidding){
                    if (onC2STokenListener != null) {
                        // bid_price is read from the media extra info as a Long. A missing price
                        // or one of zero or less fails the bid.
                        Long ecpmValue = (Long) ad.getMediaExtraInfo().get("bid_price");
                        Log.i(TAG,"bid price: " + ecpmValue);

                        if(ecpmValue == null || ecpmValue <= 0) {
                            onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is Empty");
                            return;
                        }

                        // For example, a bid_price of 150 is reported as 150.0.
                        onC2STokenListener.onC2SBiddingResult(ecpmValue.doubleValue());
                    }
                    Log.i(TAG, "onBannerAdLoad: ");
                    isBiddingLoaded = true;
                }else {
                    Log.i(TAG, "onBannerAdLoad: ");
                    mLoadAdapterListener.loadAdapterLoaded(mTpBannerAd);
                }
            }
        });
    }

    @Override
    public void clean() {
        // The listener is cleared before dispose so no later callback reaches the wrapper.
        // tapAdNative is disposed, but its reference is kept.
        if (null != mTapBannerAd) {
            Log.i(TAG, "clean: ");
            mTapBannerAd.setBannerInteractionListener(null);
            mTapBannerAd.dispose();
            mTapBannerAd = null;
        }

        if(tapAdNative!=null) {
            tapAdNative.dispose();
        }
    }

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, TPBaseAdapter.OnC2STokenListener listener) {
        // The listener and flag must be set before loadCustomAd, because its entry guard and the
        // load callbacks read isC2SBidding.
        this.onC2STokenListener = listener;
        isC2SBidding = true;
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
}
