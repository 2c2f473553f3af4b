/*
 * Acts as a mediation host for the TapTap adapters under Robolectric. It sets the global context,
 * activity and consent, and registers fills for two ad spaces. It then takes banner, interstitial,
 * two native, rewarded and splash adapters through load, show, click and clean. Every host
 * listener is a dynamic proxy that prints its callbacks and remembers the last TPBaseAd passed to
 * it in lastAd, which later steps use for rendering, native fields and click registration. Clicks
 * find views by tag, so each click must come after the view carrying that tag has been shown.
 */
package com.tradplus.ads.taptap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapSplashAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.bean.TPBaseAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the mediation host: sets its context, activity and consent, gives the ad network its fill,
 * then loads (or bids and loads), shows and closes each TapTap format, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TapTapHostExample {
    private Application app;
    private Activity activity;
    /**
     * Set by the proxy listeners whenever a callback's first argument is a TPBaseAd.
     */
    private TPBaseAd lastAd;

    @Test
    public void run() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalTradPlus.getInstance().setContext(app);
        GlobalTradPlus.getInstance().setActivity(activity);
        GlobalTradPlus.getInstance().setPrivacyUserAgree(true);
        // Space 1001 serves the banner, interstitial, big-image native and reward steps, and 1002
        // serves the video native and the splash; only the 1001 fill gets the extra image URL.
        TapAdManager.get().setFill(1001, new TapAdManager.Fill("Star Quest", "A space puzzle game", "https://cdn.example/icon.png",
                1, 4.6, new ComplianceInfo("Star Quest", "2.1.0", "Nova Studio"), 120L, "https://cdn.example/big.png"));
        TapAdManager.get().setFill(1002, new TapAdManager.Fill("Farm Days", "Grow your farm", "https://cdn.example/farm.png",
                2, 4.1, new ComplianceInfo("Farm Days", "1.0.3", "Green Soft"), 80L));

        TapTapBanner banner = load("banner", new TapTapBanner(), false, 1001, new HashMap<>());
        // Puts a show listener on the loaded ad itself, on top of the one load() set on the
        // adapter.
        lastAd.setShowListener(listener("banner", TPShowAdapterListener.class));
        View bannerView = lastAd.getRenderView();
        activity.addContentView(bannerView, new ViewGroup.LayoutParams(-1, -2));
        click(bannerView, "download");
        click(bannerView, "close");
        banner.clean();

        TapTapInterstitial interstitial = load("interstitial", new TapTapInterstitial(), true, 1001, new HashMap<>());
        interstitial.showAd();
        // The interstitial's views are found from the window's decor view, not from a view the
        // host holds.
        click(activity.getWindow().getDecorView(), "close");
        interstitial.clean();

        for (int space : new int[]{1001, 1002}) {
            // 1001 runs as big image without bidding; 1002 runs as video and bids first.
            String name = "native " + (space == 1001 ? "big image" : "video");
            TapTapNative nativeAdapter = load(name, new TapTapNative(), space == 1002, space, new HashMap<>(Map.of("tap_native_cta", "Play")));
            System.out.println("[" + name + "] title " + lastAd.getTPNativeView().getTitle() + ", cta "
                    + lastAd.getTPNativeView().getCallToAction() + ", images " + lastAd.getDownloadImgUrls());
            // The host's own native layout holds a title and an image view tagged tp_image.
            LinearLayout layout = new LinearLayout(activity);
            TextView title = new TextView(activity);
            View image = new View(activity);
            image.setTag("tp_image");
            layout.addView(title);
            layout.addView(image);
            activity.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
            lastAd.setShowListener(listener(name, TPShowAdapterListener.class));
            // Only the title is registered as clickable, and it is clicked right after.
            lastAd.registerClickView(layout, new ArrayList<>(List.of(title)));
            title.performClick();
            ((ViewGroup) layout.getParent()).removeView(layout);
            // The layout has just been detached from the content frame; both the loaded ad and its
            // adapter are then cleaned.
            lastAd.clean();
            nativeAdapter.clean();
        }

        // The reward load bids first and passes a user id and custom data in the local map.
        TapTapRewardVideo reward = load("reward", new TapTapRewardVideo(), true, 1001,
                new HashMap<>(Map.of("user_id", "player-7", "custom_data", "level=3")));
        reward.showAd();
        click(activity.getWindow().getDecorView(), "end");
        click(activity.getWindow().getDecorView(), "close");
        reward.clean();

        TapTapSplash splash = load("splash", new TapTapSplash(), false, 1002, new HashMap<>());
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        splash.setAdContainerView(container);
        splash.showAd();
        // Advances the main looper clock by TapSplashAd.SECONDS so time-based splash work runs
        // before cleanup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(TapSplashAd.SECONDS));
        splash.clean();
    }

    /** Loads a placement, first bidding for it when asked to, as the host does. */
    private <A extends TPBaseAdapter> A load(String name, A adapter, boolean bid, int spaceId, Map<String, Object> local) {
        // These server params are fixed for every placement, and only placementId varies with
        // spaceId. They are copied into a HashMap because Map.of gives an immutable map.
        Map<String, String> server = new HashMap<>(Map.of("placementId", "" + spaceId, "appId", "66001",
                "AppKey", "demo-key", "appName", "Example Game", "channelName", "taptap", "always_reward", "0"));
        // When bidding, the token request is made before the listeners are set and the load
        // starts.
        if (bid) adapter.getC2SBidding(app, local, server, listener(name, TPBaseAdapter.OnC2STokenListener.class));
        adapter.setAdapterLoadListener(listener(name, TPLoadAdapterListener.class));
        adapter.setShowListener(listener(name, TPShowAdapterListener.class));
        adapter.loadCustomAd(app, local, server);
        return adapter;
    }

    /** A host listener that prints each callback it gets. */
    private <T> T listener(String name, Class<T> type) {
        // Proxy passes null for a call without arguments, so a[0] is read only when a is non-null;
        // every call returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (a != null && a[0] instanceof TPBaseAd) lastAd = (TPBaseAd) a[0];
            System.out.println("[" + name + "] " + m.getName() + (a == null ? "" : " " + Arrays.toString(a)));
            return null;
        }));
    }

    private static void click(View root, String tag) {
        // Needs a view with this tag under root, since findViewWithTag returns null otherwise.
        root.findViewWithTag(tag).performClick();
    }
}
