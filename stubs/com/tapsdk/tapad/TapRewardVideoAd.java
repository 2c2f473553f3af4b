// Stand-in for the ad network SDK's rewarded video: a plain view of its fill put over the activity,
// with "skip", "end" (the video plays to its end, which verifies the reward) and "close" controls.
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

public class TapRewardVideoAd extends TapAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    TapRewardVideoAd(Context context, TapAdManager.Fill fill) {
        super(context, fill);
        view = build(context, "skip", "end", "close");
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        showOver(activity);
    }

    @Override
    void shown() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    void control(String name) {
        if ("close".equals(name)) remove();
        if (listener == null) return;
        switch (name) {
            case "skip":
                listener.onSkippedVideo();
                break;
            case "end":
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "", 0, "");
                break;
            default:
                listener.onAdClose();
        }
    }
}
