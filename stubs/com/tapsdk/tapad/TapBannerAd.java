// Stand-in for the ad network SDK's banner ad: a plain view of its fill with "close" and "download"
// controls; it reports a show each time the view is attached to a window.
package com.tapsdk.tapad;

import android.content.Context;
import android.view.View;

public class TapBannerAd extends TapAd {
    private BannerInteractionListener listener;

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onDownloadClick();
    }

    TapBannerAd(Context context, TapAdManager.Fill fill) {
        super(context, fill);
        view = build(context, "close", "download");
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick();
        });
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return view;
    }

    @Override
    void shown() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    void control(String name) {
        boolean close = "close".equals(name);
        if (close) remove();
        if (listener == null) return;
        if (close) {
            listener.onAdClose();
        } else {
            listener.onDownloadClick();
        }
    }
}
