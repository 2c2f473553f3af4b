/*
 * One shared instance starts each download by calling onStart. save then fetches the url on the
 * pool and writes it to a file named from FileUtils.getResourceName plus .apk, and only the
 * boolean result crosses to the main thread. Any status other than 200, and any exception, counts
 * as failure.
 */
package com.tp.common.network;

import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.resource.FileUtils;
import com.tradplus.ads.common.task.TPTaskManager;
import com.tradplus.ads.common.task.TPWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's apk into FileUtils.getSaveDirectory() on the task pool. The listener hears
 * onStart on the calling thread, then onSuccess or onFailed on the main thread.
 */
public class ApkDownloadManager {

    private static final ApkDownloadManager INSTANCE = new ApkDownloadManager();

    public static ApkDownloadManager getInstance() {
        return INSTANCE;
    }

    public interface OnDownloadStatusListener {
        void onStart();

        void onSuccess();

        void onFailed();
    }

    public void download(final String url, final OnDownloadStatusListener listener) {
        // Runs before anything is queued, so the caller hears onStart even if the download fails
        // at once; the listener must be non-null.
        listener.onStart();
        TPTaskManager.getInstance().run(new TPWorker() {
            @Override
            public void run() {
                final boolean success = save(url);
                com.tradplus.ads.base.common.TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }, 5);
    }

    private boolean save(String url) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            File dir = new File(FileUtils.getSaveDirectory());
            // If the directory cannot be made, opening the file below throws and the download
            // fails.
            dir.mkdirs();
            file = new File(dir, FileUtils.getResourceName(url) + ".apk");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            // The 30-second read timeout applies to each read, not to the whole file.
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The file has not been opened yet, so a non-200 status leaves nothing to clean
                // up.
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            InnerLog.v("InnerSDK", "apk download failed " + url + " " + e);
            // Deletes a partly written file; if the failure came before the file was opened, the
            // delete simply finds nothing.
            if (file != null) {
                file.delete();
            }
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
