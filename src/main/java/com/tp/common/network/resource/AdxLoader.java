/*
 * Downloads an ad's video into the local cache and reports one outcome, success or failure, to an
 * AdxLoaderListener. load collects the ad's single video URL and drops it if it is already cached,
 * then registers with AdxUrlLoadManager and starts a timeout on the main looper. It then starts a
 * download for each remaining URL that is not already being fetched. Download callbacks take URLs
 * off mToDownloadUrlList, and an empty list means success. A failure for a listed URL, or the
 * timeout, means failure. mHasCallback is shared by these paths, and release unregisters the
 * loader and cancels the timer.
 */
package com.tp.common.network.resource;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tp.adx.open.AdError;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdxLoader implements AdxUrlLoadManager.AdxResourceLoadResult {

    /**
     * Set before either listener call so a late success or the timeout sees a result was already
     * sent and stays silent.
     */
    private AtomicBoolean mHasCallback = new AtomicBoolean(false);

    private AdxLoaderListener mListener;
    private List<String> mToDownloadUrlList;
    private Handler mMainHandler;

    /**
     * Delay in milliseconds before the timer fails the load, as used by Handler.postDelayed.
     */
    private int mCPTimeout;

    public AdxLoader(int cpTimeout) {
        mCPTimeout = cpTimeout;
    }

    public void load(TPPayloadInfo.SeatBid.BidCn bidCn, AdxLoaderListener listener) {
        mListener = listener;
        List<String> videoUrlList = new ArrayList<>();

        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
        if (ad != null) {
            TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
            if (video != null) {
                String videoUrl = video.getUrl();
                if (!TextUtils.isEmpty(videoUrl)) {
                    videoUrlList.add(videoUrl);
                }
            }
        }

        int totalNum = videoUrlList.size();
        // An ad with no video has nothing to fetch, so it succeeds at once without registering or
        // starting the timer.
        if (totalNum == 0) {
            // no video
            notifySuccess();
            return;
        }
        // Holds only uncached URLs, and each entry is removed as its download succeeds. With one
        // uncached URL the size is 1, and its success brings it to 0 and triggers notifySuccess.
        mToDownloadUrlList = new ArrayList<>(totalNum);
        for (int index = 0; index < totalNum; index++) {
            String videoUrl = videoUrlList.get(index);
            if (!AdxResourceStatus.isExist(videoUrl)) {
                mToDownloadUrlList.add(videoUrl);
            }
        }

        // 最后待下载的资源数量
        totalNum = mToDownloadUrlList.size();
        if (totalNum == 0) {
            // all resources already cached
            notifySuccess();
            return;
        }

        // Registration comes before any download starts so a fast completion is not missed.
        AdxUrlLoadManager.getInstance().register(this);
        startLoadTimer();

        // Success callbacks lock the same monitor, so they wait until every download here has been
        // dispatched.
        synchronized (this) {
            for (int index = 0; index < totalNum; index++) {
                String videoUrl = mToDownloadUrlList.get(index);
                // A URL skipped for lack of network is never removed from the list, so only the
                // timeout or a failure ends the load.
                if (!DeviceUtils.isNetworkAvailable(GlobalTradPlus.getInstance().getContext()) || TextUtils.isEmpty(videoUrl)) {
                    continue;
                }

                if (AdxResourceStatus.isLoading(videoUrl)) {
                    // 正在下载中
                    LogUtil.ownShow("file is loading -> " + videoUrl);
                } else {
                    // The file is checked again because it may have been written after the first
                    // filter; if so, success is announced through the manager instead of
                    // downloading.
                    if (AdxResourceStatus.isExist(videoUrl)) {
                        LogUtil.ownShow("file exist -> " + videoUrl);
                        AdxResourceStatus.setState(videoUrl, 0);
                        AdxUrlLoadManager.getInstance().notifyDownloadSuccess(videoUrl);
                    } else {
                        // State 1 is set before the download starts, and the success and failure
                        // callbacks set it back to 0.
                        AdxResourceStatus.setState(videoUrl, 1);
                        LogUtil.ownShow("file not exist -> " + videoUrl);
                        AdxUrlLoader loader = new AdxUrlLoader(videoUrl);
                        loader.start();
                    }
                }
            }
        }
    }

    @Override
    public void onResourceLoadSuccess(String url) {
        synchronized (this) {
            AdxResourceStatus.setState(url, 0);
            if (mToDownloadUrlList != null) {
                mToDownloadUrlList.remove(url);
                LogUtil.ownShow("mToDownloadUrlList.size() = " + mToDownloadUrlList.size());
                // The flag check stops a success from being reported after the timeout or a
                // failure has already been reported.
                if (mToDownloadUrlList.size() == 0 && !mHasCallback.get()) {
                    notifySuccess();
                }
            }
        }
    }

    @Override
    public void onResourceLoadFailed(String url, AdError error) {
        AdxResourceStatus.setState(url, 0);
        // One failed URL of this load fails the whole load.
        if (mToDownloadUrlList != null && mToDownloadUrlList.contains(url)) {
            notifyFailed(error);
        }
    }

    private void notifySuccess() {
        mHasCallback.set(true);
        if (mListener != null) {
            mListener.onSuccess();
        }
        release();
    }

    private void notifyFailed(AdError error) {
        mHasCallback.set(true);
        if (mListener != null) {
            mListener.onFailed(error);
        }
        release();
    }

    /**
     * Called after every outcome so the manager stops calling back and a pending timeout cannot
     * fire later.
     */
    private void release() {
        AdxUrlLoadManager.getInstance().unRegister(this);
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    private void startLoadTimer() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 超时
                    if (!mHasCallback.get()) {
                        notifyFailed(new AdError(1003, "load time out"));
                    }
                }
            }, mCPTimeout);
        }
    }

    public interface AdxLoaderListener {
        void onSuccess();
        void onFailed(AdError error);
    }
}
