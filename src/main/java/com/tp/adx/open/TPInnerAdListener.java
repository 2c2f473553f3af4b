/*
 * Hosts subclass this and override only the events they need; only the load failure carries data,
 * as an AdError.
 */
package com.tp.adx.open;

/**
 * Ad callbacks; each does nothing until overridden.
 */
public class TPInnerAdListener {
    public void onAdLoaded() {
    }

    public void onAdLoadFailed(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onVideoStart() {
    }

    public void onVideoEnd() {
    }
}
