// Stand-in for the ad network SDK's app download listener of a feed ad.
package com.tapsdk.tapad;

public interface TapAppDownloadListener {
    void onIdle();
    void onDownloadStart();
    void onUpdateDownloadProgress(int progress);
    void onDownloadComplete();
    void onDownloadError();
    void onInstalled();
}
