// Stand-in for the ad network SDK's interstitial ad: a plain view of its fill put over the activity,
// with a "close" control; it reports a show once the view is attached to a window.
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

public class TapInterstitialAd extends TapAd {
    private InterstitialAdInteractionListener listener;

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdError();
    }

    TapInterstitialAd(Context context, TapAdManager.Fill fill) {
        super(context, fill);
        view = build(context, "close");
    }

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showOver(activity);
    }

    @Override
    void shown() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    void control(String name) {
        remove();
        if (listener != null) listener.onAdClose();
    }
}
