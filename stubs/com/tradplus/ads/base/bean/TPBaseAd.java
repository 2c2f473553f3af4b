// Stand-in for the mediation host's ad object base that adapters hand to the host; a subclass
// overrides what its format has.
package com.tradplus.ads.base.bean;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base ad where each getter returns null or 0 and clean and registerClickView do nothing, so a
 * subclass must override what its format needs.
 */
public class TPBaseAd {
    protected TPShowAdapterListener mShowListener;
    protected ArrayList<String> downloadImgUrls = new ArrayList<>();

    public void setShowListener(TPShowAdapterListener listener) {
        mShowListener = listener;
    }

    public ArrayList<String> getDownloadImgUrls() {
        return downloadImgUrls;
    }

    public Object getNetworkObj() {
        return null;
    }

    public void clean() {
    }

    public View getRenderView() {
        return null;
    }

    public int getNativeAdType() {
        return 0;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    public List<View> getMediaViews() {
        return null;
    }

    public TPNativeAdView getTPNativeView() {
        return null;
    }

    public void registerClickView(ViewGroup container, ArrayList<View> clickViews) {
    }
}
