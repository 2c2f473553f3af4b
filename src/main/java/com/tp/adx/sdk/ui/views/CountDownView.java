/*
 * Puts the ad view under a skip label in the top-right corner. It ticks once a second on a
 * main-thread handler, showing the seconds left and closing at zero. close and splashClick share
 * the finished flag, so onAdClosed reaches the listener at most once, and only if no click took
 * over first.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;

/**
 * Wraps the splash layout with a skip control that counts down the seconds of
 * ext.cn_splash_config.countdown. Zero or skip closes the ad once.
 */
public class CountDownView extends FrameLayout implements Runnable {

    private static final int DEFAULT_COUNTDOWN = 5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TPInnerAdListener listener;
    private final TextView skipView;
    /**
     * 5 unless the payload's countdown is above zero.
     */
    private int remaining = DEFAULT_COUNTDOWN;
    /**
     * Set by the first close or splashClick; after that, close does nothing.
     */
    private boolean finished;

    public CountDownView(Context context, TPInnerAdListener listener, InnerSendEventMessage eventMessage, TPPayloadInfo payloadInfo) {
        super(context);
        this.listener = listener;
        TPPayloadInfo.Ext ext = payloadInfo == null ? null : payloadInfo.getExt();
        if (ext != null && ext.getCn_splash_config() != null && ext.getCn_splash_config().getCountdown() > 0) {
            remaining = ext.getCn_splash_config().getCountdown();
        }
        skipView = new TextView(context);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x80000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public View setRenderAdView(ViewGroup adView) {
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.setMargins(0, 48, 32, 0);
        addView(skipView, params);
        skipView.setText("Skip " + remaining);
        // The first tick comes a second after rendering, so the label starts at the full count.
        handler.postDelayed(this, 1000);
        return this;
    }

    /**
     * One tick a second.
     */
    @Override
    public void run() {
        // With countdown 3, the label reads Skip 3, then Skip 2, Skip 1 and Skip 0, and the view
        // closes on the third tick.
        remaining--;
        skipView.setText("Skip " + remaining);
        if (remaining <= 0) {
            close();
        } else {
            handler.postDelayed(this, 1000);
        }
    }

    public void pause() {
        // Stops the ticking without marking the view finished, so skip can still close it.
        handler.removeCallbacks(this);
    }

    /**
     * The click has taken over the splash: the countdown stops and closes nothing more.
     */
    public void splashClick() {
        finished = true;
        handler.removeCallbacks(this);
    }

    private void close() {
        if (finished) {
            return;
        }
        // Marks the view finished and cancels pending ticks before notifying, so a tick queued
        // behind a skip tap closes nothing.
        splashClick();
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
