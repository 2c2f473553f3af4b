/*
 * Robolectric tests drive the TapTap adapters (TapTapBanner, TapTapInterstitial, TapTapNative,
 * TapTapRewardVideo, TapTapSplash) through load, show, click, close and client-side bidding
 * against the com.tapsdk.tapad classes, whose TapAdManager serves the fill set per space id in
 * setUp. Each adapter gets recording listeners from rec: dynamic proxies that append every
 * callback name, with any error code, string or price, to the shared events list, and keep the
 * last TPBaseAd passed. Tests then compare that list with the expected callback order. Controls
 * are found and clicked by tag, since TapAd.build tags each control with its name.
 */
package com.tradplus.ads.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.TapSplashAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import org.junit.Before;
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
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class TapTapAdaptersTest {
    /**
     * Space 101's fill: image mode 1 (big image), score 4.5, compliance info, bid price 150 and
     * two image URLs; bidding is expected to report this price as 150.0.
     */
    private static final TapAdManager.Fill BIG_IMAGE = new TapAdManager.Fill("Title", "Desc", "icon.png", 1, 4.5,
            new ComplianceInfo("App", "1.2", "Dev"), 150L, "img1.png", "img2.png");
    /**
     * Space 102's fill: image mode 2 (video), no compliance info and a bid price of 0, which
     * bidding is expected to reject like a missing price.
     */
    private static final TapAdManager.Fill VIDEO = new TapAdManager.Fill("Clip", "Watch", "i2.png", 2, 3.0,
            null, 0L);

    /**
     * Shared by every recording listener, in call order; JUnit 4 makes a new test instance per
     * method, so each test starts empty.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private Activity activity;
    /**
     * The last TPBaseAd handed to any recorded listener; tests cast it to the format they just
     * loaded.
     */
    private TPBaseAd ad;

    /**
     * TapAdManager is a process-wide singleton, so a test that changes a fill must restore it, as
     * the bidding test does.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalTradPlus.getInstance().setContext(app);
        GlobalTradPlus.getInstance().setActivity(activity);
        TapAdManager.get().setFill(101, BIG_IMAGE);
        TapAdManager.get().setFill(102, VIDEO);
        // Space 103 has a null bid price, which Fill leaves out of getMediaExtraInfo, so bidding
        // on it is expected to fail.
        TapAdManager.get().setFill(103, new TapAdManager.Fill("No price", "", "i3.png", 1, 1.0, null, null));
    }

    /** A listener of the given type that records each call, with its message, error or price. */
    private <T> T rec(Class<T> type) {
        // Only the last argument is inspected: onC2SBiddingResult with 150.0 records
        // "onC2SBiddingResult:150.0", a TPError records its getTpErrorCode() text, and a call with
        // no arguments (a == null) records the bare method name.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object arg = a == null ? null : a[a.length - 1];
            if (arg instanceof TPBaseAd) ad = (TPBaseAd) arg;
            events.add(m.getName() + (arg instanceof TPError ? ":" + ((TPError) arg).getTpErrorCode()
                    : arg instanceof String || arg instanceof Double ? ":" + arg : ""));
            // Null suits the void listener methods; a proxied method with a primitive return type
            // would throw on this null.
            return null;
        }));
    }

    /**
     * Listeners go in before loadCustomAd so callbacks fired during the load are already recorded.
     */
    private <A extends TPBaseAdapter> A adapter(A a) {
        a.setAdapterLoadListener(rec(TPLoadAdapterListener.class));
        a.setShowListener(rec(TPShowAdapterListener.class));
        return a;
    }

    /**
     * Map.of is immutable, so a HashMap copy lets tests remove keys; more is read as key, value
     * pairs, e.g. server("1", 101, "always_reward", "0") adds always_reward=0, and an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> server(String appId, int spaceId, String... more) {
        Map<String, String> m = new HashMap<>(Map.of("placementId", "" + spaceId, "appId", appId,
                "AppKey", "key", "appName", "Game", "channelName", "taptap"));
        for (int i = 0; i < more.length; i += 2) m.put(more[i], more[i + 1]);
        return m;
    }

    /**
     * findViewWithTag returns null for an unknown tag, so a missing control fails the test with a
     * NullPointerException.
     */
    private void click(View root, String tag) {
        root.findViewWithTag(tag).performClick();
    }

    /**
     * Full-screen ads are added over the activity's content, so their controls are searched from
     * the decor view.
     */
    private View decor() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Init is expected once per app id: a second load with app id 9001 leaves the very same
     * config, while new ids 9002 and 9003 init again.
     */
    @Test
    public void initHandsServerValuesAndControllerToSdkOncePerKey() {
        GlobalTradPlus.getInstance().setPrivacyUserAgree(true);
        Map<String, Object> local = new HashMap<>(Map.of("tap_oaid", "oaid-1", "oaid", "oaid-2", "tap_clientId", "c-2"));
        // The server's tapClientId ("c-1") is expected to win over the local tap_clientId, and
        // local tap_oaid over oaid.
        adapter(new TapTapBanner()).loadCustomAd(app, local, server("9001", 101, "tapClientId", "c-1"));
        TapAdConfig config = TapAdSdk.getConfig();
        assertEquals(Arrays.asList(9001L, "key", "Game", "taptap", "c-1"), Arrays.asList(config.get("mediaId"),
                config.get("mediaKey"), config.get("mediaName"), config.get("gameChannel"), config.get("tapClientId")));
        TapAdCustomController c = (TapAdCustomController) config.get("customController");
        // The privacy consent set above is expected to come through as isCanUsePhoneState true.
        assertEquals("true oaid-1", c.isCanUsePhoneState() + " " + c.getDevOaid());

        TapAdCustomController own = new TapAdCustomController() {};
        // This controller is expected to be ignored for 9001, already initialised, and used for
        // the next new app id.
        TapTapInitManager.getInstance().setTTCustomController(own);
        adapter(new TapTapBanner()).loadCustomAd(app, local, server("9001", 101));
        assertSame(config, TapAdSdk.getConfig());

        // Without tap_oaid, later inits are expected to fall back to the local oaid and
        // tap_clientId values.
        local.remove("tap_oaid");
        adapter(new TapTapBanner()).loadCustomAd(app, local, server("9002", 101));
        // Clearing the controller is expected not to alter the config already built for 9002.
        TapTapInitManager.getInstance().setTTCustomController(null);
        assertSame(own, TapAdSdk.getConfig().get("customController"));
        assertEquals("c-2", TapAdSdk.getConfig().get("tapClientId"));
        // With no controller set, app id 9003 is expected to get a built controller again, taking
        // oaid-2 from the local oaid key.
        adapter(new TapTapBanner()).loadCustomAd(app, local, server("9003", 101));
        assertEquals("oaid-2", ((TapAdCustomController) TapAdSdk.getConfig().get("customController")).getDevOaid());
        assertEquals("[loadAdapterLoaded, loadAdapterLoaded, loadAdapterLoaded, loadAdapterLoaded]", events.toString());
    }

    @Test
    public void bannerShowsClicksAndCloses() {
        adapter(new TapTapBanner()).loadCustomAd(app, new HashMap<>(), server("1", 101));
        TPBannerAdImpl banner = (TPBannerAdImpl) ad;
        // Events of the attached banner are expected on the listener set on the loaded ad object.
        banner.setShowListener(rec(TPShowAdapterListener.class));
        // Attaching fires the view's attach listener, which TapBannerAd turns into onAdShow;
        // download then counts as a click and close as a close.
        activity.addContentView(banner.getRenderView(), new ViewGroup.LayoutParams(-1, -2));
        click(banner.getRenderView(), "download");
        click(banner.getRenderView(), "close");
        assertEquals("[loadAdapterLoaded, onAdShown, onAdClicked, onAdClosed]", events.toString());
    }

    @Test
    public void interstitialShowsOverActivityAndCloses() {
        TapTapInterstitial interstitial = adapter(new TapTapInterstitial());
        interstitial.loadCustomAd(app, new HashMap<>(), server("1", 101));
        // showAd is expected to cover the activity with the ad view, and close to remove it, so no
        // close control is left in the decor.
        interstitial.showAd();
        click(decor(), "close");
        assertEquals("[loadAdapterLoaded, onAdShown, onAdClosed]", events.toString());
        assertNull(decor().findViewWithTag("close"));
    }

    @Test
    public void nativeFillsViewAndRegistersClicks() {
        adapter(new TapTapNative()).loadCustomAd(app, new HashMap<>(Map.of("tap_native_cta", "Play")), server("1", 101));
        TapTapNativeAd bigImage = (TapTapNativeAd) ad;
        TPNativeAdView v = bigImage.getTPNativeView();
        // tap_native_cta gives the call to action, the first image URL the main image, both URLs
        // the picture list, score the star rating, and compliance info the app, version and author
        // names.
        assertEquals(Arrays.asList("Title", "icon.png", "Desc", "Play", "img1.png", 2, 4.5, "App", "1.2", "Dev"),
                Arrays.asList(v.getTitle(), v.getIconImageUrl(), v.getSubTitle(), v.getCallToAction(), v.getMainImageUrl(),
                        v.getPicObject().size(), v.getStarRating(), v.getAppName(), v.getVersionName(), v.getAuthorName()));
        assertEquals(Arrays.asList("icon.png", "img1.png"), bigImage.getDownloadImgUrls());

        // Space 102 is a video fill without tap_native_cta, so the adapter's default call to
        // action is expected.
        adapter(new TapTapNative()).loadCustomAd(app, new HashMap<>(), server("1", 102));
        TapTapNativeAd video = (TapTapNativeAd) ad;
        assertEquals("下载", video.getTPNativeView().getCallToAction());
        LinearLayout container = new LinearLayout(activity);
        TextView title = new TextView(activity);
        View image = new View(activity);
        image.setTag("tp_image");
        container.addView(title);
        container.addView(image);
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -2));
        video.setShowListener(rec(TPShowAdapterListener.class));
        // Registering is expected to put the feed ad's view in place of the child tagged tp_image
        // (index 1), and a click on the registered title to report a click.
        video.registerClickView(container, new ArrayList<>(List.of(title)));
        title.performClick();
        assertSame(((TapFeedAd) video.getNetworkObj()).getAdView(), container.getChildAt(1));
        assertEquals("[loadAdapterLoaded, loadAdapterLoaded, onAdShown, onAdClicked]", events.toString());
        video.clean();
    }

    @Test
    public void rewardIsGrantedOnCloseWhenVerifiedOrAlways() {
        TapTapRewardVideo verified = adapter(new TapTapRewardVideo());
        verified.loadCustomAd(app, new HashMap<>(Map.of("user_id", "u1", "custom_data", "cd")), server("1", 101));
        // The adapter is expected to pass user_id and custom_data into the request as user id and
        // extra1.
        AdRequest request = TapAdManager.get().getLastRequest();
        assertEquals("u1 cd", request.getUserId() + " " + request.getExtra1());
        verified.showAd();
        // Ending the video before close is expected to grant the reward.
        click(decor(), "end");
        click(decor(), "close");
        // After a skip, "1" is expected to still grant onReward before onAdClosed and "0" none;
        // onAdVideoEnd is reported after the skip either way.
        for (String always : new String[]{"1", "0"}) {
            TapTapRewardVideo skipped = adapter(new TapTapRewardVideo());
            skipped.loadCustomAd(app, new HashMap<>(), server("1", 101, "always_reward", always));
            skipped.showAd();
            click(decor(), "skip");
            click(decor(), "close");
        }
        assertEquals("[loadAdapterLoaded, onAdShown, onAdVideoStart, onAdVideoEnd, onReward, onAdClosed,"
                + " loadAdapterLoaded, onAdShown, onAdVideoStart, onAdSkiped, onAdVideoEnd, onReward, onAdClosed,"
                + " loadAdapterLoaded, onAdShown, onAdVideoStart, onAdSkiped, onAdVideoEnd, onAdClosed]", events.toString());
    }

    @Test
    public void splashReportsShownAndClosedOnceOnTimeOverOrSkip() {
        for (int i = 0; i < 2; i++) {
            TapTapSplash splash = adapter(new TapTapSplash());
            splash.loadCustomAd(app, new HashMap<>(), server("1", 101));
            FrameLayout container = new FrameLayout(activity);
            activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
            splash.setAdContainerView(container);
            splash.showAd();
            // One view goes into the given container and the show is reported before showAd
            // returns.
            assertEquals(1, container.getChildCount());
            assertEquals("onAdShown", events.get(events.size() - 1));
            // First pass lets the countdown run out on the main looper; the expected list holds a
            // single onAdClosed, so the later skip click must not report a second close.
            if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(TapSplashAd.SECONDS));
            click(container, "skip");
            splash.clean();
        }
        assertEquals("[loadAdapterLoaded, onAdShown, onAdClosed, loadAdapterLoaded, onAdShown, onAdClosed]", events.toString());
    }

    /**
     * For each of the five formats, a bid on space 101 reports 150.0; the fill is then removed
     * before loading, so loadAdapterLoaded shows the load reuses the ad kept from the bid.
     */
    @Test
    public void bidReportsPriceThenLoadHandsOverThatAdAndZeroOrMissingPriceFails() {
        List<Supplier<TPBaseAdapter>> formats = List.of(TapTapBanner::new, TapTapInterstitial::new,
                TapTapNative::new, TapTapRewardVideo::new, TapTapSplash::new);
        for (Supplier<TPBaseAdapter> format : formats) {
            TPBaseAdapter bidder = format.get();
            bidder.getC2SBidding(app, new HashMap<>(), server("1", 101), rec(TPBaseAdapter.OnC2STokenListener.class));
            TapAdManager.get().setFill(101, null);
            bidder.setAdapterLoadListener(rec(TPLoadAdapterListener.class));
            bidder.loadCustomAd(app, new HashMap<>(), server("1", 101));
            // Restored so the next format's bids find the big-image fill again.
            TapAdManager.get().setFill(101, BIG_IMAGE);
            format.get().getC2SBidding(app, new HashMap<>(), server("1", 102), rec(TPBaseAdapter.OnC2STokenListener.class));
            format.get().getC2SBidding(app, new HashMap<>(), server("1", 103), rec(TPBaseAdapter.OnC2STokenListener.class));
        }
        assertEquals(String.join(", ", java.util.Collections.nCopies(5,
                "onC2SBiddingResult:150.0, loadAdapterLoaded, onC2SBiddingFailed:ecpmLevel is Empty,"
                        + " onC2SBiddingFailed:ecpmLevel is Empty")),
                String.join(", ", events));
    }

    /**
     * Expected failures in order: empty server map, missing AppKey on fresh app id 9100, no fill
     * for space 999, showAd after that failed load, and a load with no activity.
     */
    @Test
    public void loadFailsOnBadConfigNoFillNoActivityOrMissingAppKey() {
        adapter(new TapTapBanner()).loadCustomAd(app, new HashMap<>(), new HashMap<>());
        Map<String, String> noKey = server("9100", 101);
        noKey.remove("AppKey");
        adapter(new TapTapBanner()).loadCustomAd(app, new HashMap<>(), noKey);
        TapTapInterstitial noFill = adapter(new TapTapInterstitial());
        noFill.loadCustomAd(app, new HashMap<>(), server("1", 999));
        noFill.showAd();
        // Only this test sees the null activity, as setUp sets it again for the next.
        GlobalTradPlus.getInstance().setActivity(null);
        adapter(new TapTapBanner()).loadCustomAd(app, new HashMap<>(), server("1", 101));
        assertEquals("[loadAdapterLoadFailed:Native Network or Custom Event adapter was configured incorrectly.,"
                + " loadAdapterLoadFailed:Third-party network SDK failed to init,"
                + " loadAdapterLoadFailed:Third-party network failed to provide an ad.,"
                + " onAdVideoError:Didn't find valid adv.Show Failed,"
                + " loadAdapterLoadFailed:Context is not Acvitiy context]", events.toString());
    }
}
