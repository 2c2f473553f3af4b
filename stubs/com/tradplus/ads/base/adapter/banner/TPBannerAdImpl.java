// Stand-in for the mediation host's banner ad wrapper: holds the banner view and passes shown,
// closed and clicked on to the show listener the host set.
package com.tradplus.ads.base.adapter.banner;

import android.view.View;

import com.tradplus.ads.base.bean.TPBaseAd;

public class TPBannerAdImpl extends TPBaseAd {
    private final Object ad;
    private final View view;

    public TPBannerAdImpl(Object ad, View view) {
        this.ad = ad;
        this.view = view;
    }

    public void adShown() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void adClosed() {
        if (mShowListener != null) {
            mShowListener.onAdClosed();
        }
    }

    public void adClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    @Override
    public Object getNetworkObj() {
        return ad;
    }

    @Override
    public View getRenderView() {
        return view;
    }
}
