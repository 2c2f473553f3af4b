// Stand-in for the mediation host's resource downloader: fetches mURL with HttpURLConnection in a
// worker and hands the body to the subclass, which stores it and reports the outcome.
package com.tradplus.ads.base.network.util;

import com.tradplus.ads.common.task.TPWorker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * start hands a worker to the subclass's startWorker; the worker GETs mURL with ten-second
 * timeouts. A non-200 status or exception reports onErrorAgent then onLoadFailedCallback, while a
 * failed save reports only the latter.
 */
public abstract class ResourceDownloadBaseUrlLoader {
    protected String mURL;

    public ResourceDownloadBaseUrlLoader(String url) {
        mURL = url;
    }

    public void start() {
        startWorker(new TPWorker() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mURL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            Map<String, String> headers = onPrepareHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                onErrorAgent(String.valueOf(code), "http " + code);
                onLoadFailedCallback("", "http " + code);
                return;
            }
            boolean saved;
            try (InputStream in = connection.getInputStream()) {
                saved = saveHttpResource(in);
            }
            if (saved) {
                onLoadFinishCallback();
            } else {
                onLoadFailedCallback("", "save failed");
            }
        } catch (Exception e) {
            onErrorAgent("", e.toString());
            onLoadFailedCallback("", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected abstract Map<String, String> onPrepareHeaders();

    protected abstract boolean saveHttpResource(InputStream inputStream);

    protected abstract void startWorker(TPWorker worker);

    protected abstract void onLoadFinishCallback();

    protected abstract void onLoadFailedCallback(String tradId, String errorMsg);

    protected abstract void onErrorAgent(String errorCode, String errorMsg);
}
