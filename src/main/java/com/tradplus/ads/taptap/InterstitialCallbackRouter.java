/*
 * Holds at most one load listener and one show listener per placementId, in two maps behind a
 * lazily created singleton. Adapters store listeners under an id, later code fetches them by that
 * id, and removeListeners drops both together. Every instance method is synchronized on the
 * router, and getInstance on the class, so the plain HashMaps are only touched under a lock.
 */
package com.tradplus.ads.taptap;

import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the load and show listeners of the interstitial and reward adapters,
 * keyed by placementId.
 */
public class InterstitialCallbackRouter {
    private static InterstitialCallbackRouter sInstance;

    private final Map<String, TPLoadAdapterListener> mListeners = new HashMap<>();
    private final Map<String, TPShowAdapterListener> mShowListeners = new HashMap<>();

    public static synchronized InterstitialCallbackRouter getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialCallbackRouter();
        }
        return sInstance;
    }

    /**
     * Storing again under the same placementId replaces the earlier listener, so only the latest
     * one for that id is returned.
     */
    public synchronized void addListener(String placementId, TPLoadAdapterListener listener) {
        mListeners.put(placementId, listener);
    }

    /**
     * Returns null when nothing was stored for the id or after removeListeners.
     */
    public synchronized TPLoadAdapterListener getListener(String placementId) {
        return mListeners.get(placementId);
    }

    public synchronized void addShowListener(String placementId, TPShowAdapterListener listener) {
        mShowListeners.put(placementId, listener);
    }

    public synchronized TPShowAdapterListener getShowListener(String placementId) {
        return mShowListeners.get(placementId);
    }

    public synchronized void removeListeners(String placementId) {
        mListeners.remove(placementId);
        mShowListeners.remove(placementId);
    }
}
