package com.tp.common.network.resource;

import com.tp.adx.open.AdError;
import com.tradplus.ads.base.common.TPTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each URL's download result to every registered loader, on the main thread.
 */
public class AdxUrlLoadManager {
    private static final AdxUrlLoadManager INSTANCE = new AdxUrlLoadManager();
    private final List<AdxResourceLoadResult> results = new ArrayList<>();

    public static AdxUrlLoadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(AdxResourceLoadResult result) {
        if (!results.contains(result)) {
            results.add(result);
        }
    }

    public synchronized void unRegister(AdxResourceLoadResult result) {
        results.remove(result);
    }

    public void notifyDownloadSuccess(final String url) {
        // The download is over even when no loader is left to hear it, such as after a timeout.
        AdxResourceStatus.setState(url, 0);
        TPTaskManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Called out on a copy: a loader unregisters itself while being told.
                for (AdxResourceLoadResult result : copy()) {
                    result.onResourceLoadSuccess(url);
                }
            }
        });
    }

    public void notifyDownloadFailed(final String url, final AdError error) {
        AdxResourceStatus.setState(url, 0);
        TPTaskManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AdxResourceLoadResult result : copy()) {
                    result.onResourceLoadFailed(url, error);
                }
            }
        });
    }

    private synchronized List<AdxResourceLoadResult> copy() {
        return new ArrayList<>(results);
    }

    public interface AdxResourceLoadResult {
        void onResourceLoadSuccess(String url);

        void onResourceLoadFailed(String url, AdError error);
    }
}
