// Stand-in for the ad network SDK's splash ad: a plain view of its fill with a "skip" control; once
// shown it reports the time over after SECONDS, posted on the main looper.
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TapSplashAd extends TapAd {
    public static final int SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> {
        if (listener != null) listener.onAdTimeOver();
    };

    public interface AdInteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }

    TapSplashAd(Context context, TapAdManager.Fill fill) {
        super(context, fill);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView(Activity activity) {
        if (view == null) view = build(activity, "skip");
        return view;
    }

    @Override
    void shown() {
        handler.postDelayed(timeOver, SECONDS * 1000L);
    }

    @Override
    void control(String name) {
        handler.removeCallbacks(timeOver);
        if (listener != null) listener.onAdSkip();
    }

    @Override
    public void dispose() {
        handler.removeCallbacks(timeOver);
        super.dispose();
    }
}
