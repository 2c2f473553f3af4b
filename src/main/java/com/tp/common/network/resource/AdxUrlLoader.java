/*
 * Downloads one URL through the shared base loader, writes the response stream into the disk LRU
 * cache through AdxResourceManager, and runs the download work on TPTaskManager. It reports the
 * outcome to AdxUrlLoadManager keyed by the same URL, and the manager passes it on to registered
 * AdxLoader instances.
 */
package com.tp.common.network.resource;

import com.tp.adx.open.AdError;
import com.tp.common.network.AdxResourceManager;
import com.tradplus.ads.base.network.util.ResourceDownloadBaseUrlLoader;
import com.tradplus.ads.common.task.TPTaskManager;
import com.tradplus.ads.common.task.TPWorker;

import java.io.InputStream;
import java.util.Map;

public class AdxUrlLoader extends ResourceDownloadBaseUrlLoader {

    public AdxUrlLoader(String url) {
        super(url);
    }

    @Override
    protected Map<String, String> onPrepareHeaders() {
        return null;
    }

    @Override
    protected boolean saveHttpResource(InputStream inputStream) {
        // The cache write's boolean result is returned as this save's success flag, keyed by mURL.
        return AdxResourceManager.getInstance().writeToDiskLruCache(mURL, inputStream);
    }

    @Override
    protected void startWorker(TPWorker worker) {
        TPTaskManager.getInstance().run(worker, 5);
    }

    @Override
    protected void onLoadFinishCallback() {
        AdxUrlLoadManager.getInstance().notifyDownloadSuccess(mURL);
    }

    @Override
    protected void onLoadFailedCallback(String tradId, String errorMsg) {
        // The failure message is wrapped in an AdError with code 1006 so AdxLoader can pass it
        // straight to its listener.
        AdxUrlLoadManager.getInstance().notifyDownloadFailed(mURL, new AdError(1006, errorMsg));
    }

    @Override
    protected void onErrorAgent(String errorCode, String errorMsg) {
    }

}
