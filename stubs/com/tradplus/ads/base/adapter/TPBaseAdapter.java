// Stand-in for the mediation host's adapter base: the listeners the host sets, the network ad an
// adapter hands over, and the host's load time-out.
package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.Map;

/**
 * Holds the listeners, network ad and time-out flag that the host sets and adapters read; isReady
 * here always returns true, whatever the adapter has loaded.
 */
public abstract class TPBaseAdapter {
    protected TPLoadAdapterListener mLoadAdapterListener;
    protected TPShowAdapterListener mShowListener;
    private Object networkObjectAd;
    private boolean adsTimeOut;

    public interface OnC2STokenListener {
        void onC2SBiddingResult(double ecpm);

        void onC2SBiddingFailed(String code, String msg);
    }

    public void setAdapterLoadListener(TPLoadAdapterListener listener) {
        mLoadAdapterListener = listener;
    }

    public void setShowListener(TPShowAdapterListener listener) {
        mShowListener = listener;
    }

    public void setNetworkObjectAd(Object ad) {
        networkObjectAd = ad;
    }

    public Object getNetworkObjectAd() {
        return networkObjectAd;
    }

    public boolean isAdsTimeOut() {
        return adsTimeOut;
    }

    public void setAdsTimeOut(boolean adsTimeOut) {
        this.adsTimeOut = adsTimeOut;
    }

    public boolean isReady() {
        return true;
    }

    public abstract void loadCustomAd(Context context, Map<String, Object> userParams, Map<String, String> tpParams);

    public abstract void getC2SBidding(Context context, Map<String, Object> userParams, Map<String, String> tpParams, OnC2STokenListener listener);

    public abstract void clean();

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();
}
