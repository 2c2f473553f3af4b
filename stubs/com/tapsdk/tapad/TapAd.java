// Stand-in for the ad network SDK's common ad part: the fill an ad was served from and its plain view.
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

abstract class TapAd {
    final Context context;
    final TapAdManager.Fill fill;
    View view;

    TapAd(Context context, TapAdManager.Fill fill) {
        this.context = context;
        this.fill = fill;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        if (fill.bidPrice != null) info.put("bid_price", fill.bidPrice);
        return info;
    }

    /**
     * The fill's title and description, plus one control per name, tagged with it, whose click
     * calls control(name); shown() runs each time the view is attached to a window.
     */
    View build(Context c, String... controls) {
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{fill.title, fill.description}) {
            TextView t = new TextView(c);
            t.setText(text);
            layout.addView(t);
        }
        for (String name : controls) {
            TextView t = new TextView(c);
            t.setText(name);
            t.setTag(name);
            t.setOnClickListener(v -> control(name));
            layout.addView(t);
        }
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                shown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return layout;
    }

    void shown() {
    }

    void control(String name) {
    }

    /** Puts the ad's view over the whole activity. */
    void showOver(Activity activity) {
        remove();
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the ad's view off the screen. */
    void remove() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void dispose() {
        remove();
    }
}
