/*
 * A single shared instance scans the bid's video progress trackers. It passes those whose progress
 * equals the given value to InnerTrackNotification.send without macros. A missing bid, ad, video
 * or track list sends nothing.
 */
package com.tp.adx.sdk.tracking;

import com.tp.adx.sdk.bean.TPPayloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the video's progress trackers for one percentage of playback.
 */
public class InnerMediaNotificationUtils {

    private static final InnerMediaNotificationUtils INSTANCE = new InnerMediaNotificationUtils();

    public static InnerMediaNotificationUtils getInstance() {
        return INSTANCE;
    }

    public void sendProgressNotification(int progress, TPPayloadInfo.SeatBid.BidCn bidCn) {
        if (bidCn == null || bidCn.getAd() == null || bidCn.getAd().getVideo() == null
                || bidCn.getAd().getVideo().getProgress_tracks() == null) {
            return;
        }
        List<String> urls = new ArrayList<>();
        for (TPPayloadInfo.SeatBid.BidCn.Ad.Video.ProgressTrack track : bidCn.getAd().getVideo().getProgress_tracks()) {
            // Exact match: with tracks at 25 and 50, a call with 30 sends none. Null track urls
            // are dropped later by send.
            if (track != null && track.getProgress() == progress) {
                urls.add(track.getUrl());
            }
        }
        InnerTrackNotification.send(urls, null);
    }
}
