// Stand-in for the ad network SDK's feed ad: its fill's creative fields, click and show reporting on
// the host's views, and a plain view standing for its video.
package com.tapsdk.tapad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class TapFeedAd extends TapAd {
    private AdInteractionListener listener;
    private TapAppDownloadListener downloadListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, TapFeedAd ad);

        void onAdCreativeClick(View view, TapFeedAd ad);

        void onAdShow(TapFeedAd ad);
    }

    TapFeedAd(Context context, TapAdManager.Fill fill) {
        super(context, fill);
    }

    public String getTitle() { return fill.title; }
    public String getDescription() { return fill.description; }
    public String getIconUrl() { return fill.iconUrl; }
    public int getImageMode() { return fill.imageMode; }
    public double getScore() { return fill.score; }
    public ComplianceInfo getComplianceInfo() { return fill.compliance; }

    public List<ImageInfo> getImageInfoList() {
        List<ImageInfo> list = new ArrayList<>();
        for (String url : fill.imageUrls) list.add(new ImageInfo(url));
        return list;
    }

    public void setDownloadListener(TapAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** The view standing for the ad's video. */
    public View getAdView() {
        if (view == null) view = build(context);
        return view;
    }

    /**
     * Click views report onAdClicked, creative views onAdCreativeClick; dislike views and the close
     * view hide the container. onAdShow is reported once the container is attached to a window.
     * The options are not used by this stand-in.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> dislikeViews,
                                           List<View> creativeViews, View closeView, Object options,
                                           AdInteractionListener listener) {
        this.listener = listener;
        if (clickViews != null) for (View v : clickViews) v.setOnClickListener(x -> {
            if (this.listener != null) this.listener.onAdClicked(x, this);
        });
        if (creativeViews != null) for (View v : creativeViews) v.setOnClickListener(x -> {
            if (this.listener != null) this.listener.onAdCreativeClick(x, this);
        });
        List<View> hiding = dislikeViews == null ? new ArrayList<>() : new ArrayList<>(dislikeViews);
        if (closeView != null) hiding.add(closeView);
        for (View v : hiding) v.setOnClickListener(x -> container.setVisibility(View.GONE));
        if (container.isAttachedToWindow()) {
            listener.onAdShow(this);
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                container.removeOnAttachStateChangeListener(this);
                if (TapFeedAd.this.listener != null) TapFeedAd.this.listener.onAdShow(TapFeedAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void dispose() {
        listener = null;
        super.dispose();
    }
}
