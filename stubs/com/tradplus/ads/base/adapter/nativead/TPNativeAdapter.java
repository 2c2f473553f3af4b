// Stand-in for the mediation host's native adapter base: the download listener the host sets, and
// downloadAndCallback, which hands the native ad to the load listener.
package com.tradplus.ads.base.adapter.nativead;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;

public abstract class TPNativeAdapter extends TPBaseAdapter {
    protected DownloadListener mDownloadListener;

    public interface DownloadListener {
        void onDownloadStart(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadUpdate(long totalBytes, long currBytes, String fileName, String appName, int progress);

        void onDownloadFinish(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFail(long totalBytes, long currBytes, String fileName, String appName);

        void onInstalled(long totalBytes, long currBytes, String fileName, String appName);
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * The host would fetch the images first when needDownload is set; this stand-in hands the ad
     * over as it is.
     */
    public void downloadAndCallback(TPBaseAd ad, boolean needDownload) {
        if (mLoadAdapterListener != null) {
            mLoadAdapterListener.loadAdapterLoaded(ad);
        }
    }
}
