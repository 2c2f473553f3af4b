// Stand-in for the mediation host's ad object base that adapters hand to the host.
package com.tradplus.ads.base.bean;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;

import java.util.ArrayList;
import java.util.List;

public abstract class TPBaseAd {
    protected TPShowAdapterListener mShowListener;
    protected ArrayList<String> downloadImgUrls = new ArrayList<>();

    public void setShowListener(TPShowAdapterListener listener) {
        mShowListener = listener;
    }

    public ArrayList<String> getDownloadImgUrls() {
        return downloadImgUrls;
    }

    public abstract Object getNetworkObj();

    public abstract void clean();

    public abstract View getRenderView();

    public abstract int getNativeAdType();

    public abstract ViewGroup getCustomAdContainer();

    public abstract List<View> getMediaViews();

    public abstract TPNativeAdView getTPNativeView();

    public abstract void registerClickView(ViewGroup container, ArrayList<View> clickViews);
}
