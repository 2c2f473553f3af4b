package com.tp.common.network.resource;

import com.tp.adx.open.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each URL's download result to every registered loader.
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

    public void notifyDownloadSuccess(String url) {
        // Called out on a copy: a loader unregisters itself while being told.
        for (AdxResourceLoadResult result : copy()) {
            result.onResourceLoadSuccess(url);
        }
    }

    public void notifyDownloadFailed(String url, AdError error) {
        for (AdxResourceLoadResult result : copy()) {
            result.onResourceLoadFailed(url, error);
        }
    }

    private synchronized List<AdxResourceLoadResult> copy() {
        return new ArrayList<>(results);
    }

    public interface AdxResourceLoadResult {
        void onResourceLoadSuccess(String url);

        void onResourceLoadFailed(String url, AdError error);
    }
}
