// Stand-in for the mediation host's show listener that adapters and ads report to.
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.common.TPError;

public interface TPShowAdapterListener {
    void onAdShown();

    void onAdClosed();

    void onAdClicked();

    void onAdVideoError(TPError error);

    void onAdVideoStart();

    void onAdVideoEnd();

    void onReward();

    void onAdSkiped();
}
