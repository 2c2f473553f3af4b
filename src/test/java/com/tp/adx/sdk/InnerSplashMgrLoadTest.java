/*
 * Robolectric tests of InnerSplashMgr loading a bid payload whose media and tracker URLs point at
 * a LocalAdServer serving a temporary folder. The tests check listener callbacks and the thread
 * they run on, isReady, which requests reach the server, video caching under FileUtils paths, the
 * error code for each kind of bad input, and an AdxLoader timing out while another download of the
 * same URL is marked as loading. setUp empties the save directory so no test finds another's
 * cached video, and tearDown clears the static event URL.
 */
package com.tp.adx.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tp.adx.open.AdError;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.stub.LocalAdServer;
import com.tp.common.network.resource.AdxLoader;
import com.tp.common.network.resource.AdxResourceStatus;
import com.tp.common.network.resource.FileUtils;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.serialization.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InnerSplashMgrLoadTest {
    /**
     * Only compared byte for byte with the cached copy; nothing plays it.
     */
    private static final byte[] VIDEO = "not really a video".getBytes();

    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private final LocalAdServer server = new LocalAdServer();

    /**
     * The latch is counted down by either a load or a failure, and the thread of that callback is
     * kept.
     */
    static class Listener extends TPInnerAdListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean loaded;
        volatile AdError error;
        volatile boolean impressed;
        /**
         * Compared with the test thread, which Robolectric uses as the main thread, to show the
         * result was posted there.
         */
        volatile Thread thread;

        @Override
        public void onAdLoaded() {
            thread = Thread.currentThread();
            loaded = true;
            done.countDown();
        }

        @Override
        public void onAdLoadFailed(AdError e) {
            thread = Thread.currentThread();
            error = e;
            done.countDown();
        }

        @Override
        public void onAdImpression() {
            impressed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        // listFiles gives null when the directory is absent, and the loop condition then ends at
        // once.
        File[] cached = new File(FileUtils.getSaveDirectory()).listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
        Files.write(media.newFile("v.mp4").toPath(), VIDEO);
        server.start(media.getRoot());
    }

    @After
    public void tearDown() {
        InnerSendEventMessage.setEventUrl(null);
        server.stop();
    }

    /**
     * A null video gives an image ad; otherwise a video ad at that URL. Both carry win, impression
     * and click trackers on the local server, jump_type 2 to a landing page and click_type 1.
     */
    private String payload(String video) {
        String ad = video == null ? "\"images\":[{\"url\":\"" + server.url("/i.jpg") + "\"}]"
                : "\"video\":{\"url\":\"" + video + "\"}";
        return "{\"id\":\"r1\",\"seatbid\":[{\"bidcn\":{\"crid\":\"c1\",\"ad\":{" + ad
                + "},\"action\":{\"jump_type\":2,\"landingpage_url\":\"https://landing.test/a\"},\"win_notice_urls\":[\"" + server.url("/win")
                + "\"],\"imp_urls\":[\"" + server.url("/imp") + "\"],\"click_urls\":[\"" + server.url("/click") + "\"]}}],"
                + "\"ext\":{\"cn_splash_config\":{\"click_type\":1}}}";
    }

    /**
     * Image, cached or payload-only loads report before loadAd returns, so callers may assert
     * straight after this.
     */
    private InnerSplashMgr load(String adUnitId, String payload, boolean needPayload, Listener listener) {
        InnerSplashMgr mgr = new InnerSplashMgr(adUnitId, payload);
        TPAdOptions options = new TPAdOptions();
        options.setNeedPayload(needPayload);
        mgr.setAdOption(options);
        mgr.setAdListener(listener);
        mgr.loadAd();
        return mgr;
    }

    /**
     * Reads the error right after loadAd, so each bad input must be reported synchronously.
     */
    private int failCode(String adUnitId, String payload) {
        Listener listener = new Listener();
        load(adUnitId, payload, false, listener);
        return listener.error.getErrorCode();
    }

    /**
     * Polls the latch every 20 ms and drains the main looper between polls, so callbacks posted
     * there can run; fails after 10 s.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Server requests arrive on other threads, so this sleeps instead of idling the looper.
     */
    private void waitFor(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.requests().stream().noneMatch(r -> r.contains(part))) {
            assertTrue("no request with " + part + " in " + server.requests(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Matches on the start of each recorded request, which begins with its path.
     */
    private long count(String path) {
        return server.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    @Test
    public void imageAdLoadsAtOnceAndSendsWinNotice() throws Exception {
        InnerSendEventMessage.setEventUrl(server.url("/event"));
        Listener listener = new Listener();
        InnerSplashMgr mgr = load("unit1", payload(null), false, listener);
        assertTrue(listener.loaded);
        assertTrue(mgr.isReady());
        waitFor("/win");
        waitFor("{\"event\":\"load_end\",\"adUnitId\":\"unit1\",\"id\":\"r1\",\"crid\":\"c1\"");
        // The image is never fetched during load.
        assertEquals(0, count("/i.jpg"));
    }

    @Test
    public void videoIsDownloadedOnceThenTakenFromCache() throws Exception {
        String url = server.url("/v.mp4");
        Listener first = new Listener();
        // The first load must download the video, so its result comes later through the main
        // looper.
        load("unit1", payload(url), false, first);
        await(first.done);
        assertTrue(first.loaded);
        assertEquals(Thread.currentThread(), first.thread);
        // The cached file under the URL's resource path holds exactly the served bytes.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(FileUtils.getResourcePath(url)).toPath()));

        Listener again = new Listener();
        InnerSplashMgr mgr = load("unit1", payload(url), false, again);
        assertTrue(again.loaded);
        assertTrue(mgr.isReady());
        // The second load is ready at once from the cache; the server saw one download in all.
        assertEquals(1, count("/v.mp4"));

        Listener missing = new Listener();
        // A 404 for the video fails the load with 1006, again on the main thread, and leaves no
        // file cached for that URL.
        mgr = load("unit1", payload(server.url("/none.mp4")), false, missing);
        await(missing.done);
        assertEquals(1006, missing.error.getErrorCode());
        assertEquals(Thread.currentThread(), missing.thread);
        assertFalse(mgr.isReady());
        assertFalse(AdxResourceStatus.isExist(server.url("/none.mp4")));
    }

    @Test
    public void needPayloadLoadsWithoutMedia() throws Exception {
        Listener listener = new Listener();
        // With needPayload set, the video ad is ready without its video ever being requested.
        InnerSplashMgr mgr = load("unit1", payload(server.url("/v.mp4")), true, listener);
        assertTrue(listener.loaded);
        assertTrue(mgr.isReady());
        waitFor("/win");
        assertEquals(0, count("/v.mp4"));

        // An image ad loaded the same way shows, with its impression and click trackers.
        mgr = load("unit1", payload(null), true, listener);
        // Attaching the splash and idling the looper lets the impression fire; the touch then goes
        // to the ad layout, the splash's first child.
        View splash = mgr.getSplashView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(splash);
        shadowOf(getMainLooper()).idle();
        assertTrue(listener.impressed);
        waitFor("/imp");
        View ad = ((ViewGroup) splash).getChildAt(0);
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        shadowOf(getMainLooper()).idle();
        waitFor("/click");
        mgr.onDestroy();
    }

    @Test
    public void badInputFailsWithItsCode() {
        // An empty adUnitId gives 1000; an empty payload and one without seatbid share 1001;
        // truncated JSON gives 1005; a bid without an ad and one with an empty image list share
        // 1100.
        assertEquals(1000, failCode("", payload(null)));
        assertEquals(1001, failCode("unit1", ""));
        assertEquals(1005, failCode("unit1", "{\"id\":"));
        assertEquals(1001, failCode("unit1", "{\"id\":\"r1\"}"));
        assertEquals(1100, failCode("unit1", "{\"seatbid\":[{\"bidcn\":{\"crid\":\"c1\"}}]}"));
        assertEquals(1100, failCode("unit1", "{\"seatbid\":[{\"bidcn\":{\"ad\":{\"images\":[]}}}]}"));
    }

    @Test
    public void loadWaitingOnAnotherDownloadTimesOut() throws Exception {
        String url = server.url("/v.mp4");
        // Marks the URL as already loading, so this loader waits for the other download instead of
        // starting its own.
        AdxResourceStatus.setState(url, 1);
        TPPayloadInfo.SeatBid.BidCn bid = JSON.parseObject(payload(url), TPPayloadInfo.class).getSeatbid().get(0).getBidcn();
        final AdError[] failed = new AdError[1];
        new AdxLoader(1000).load(bid, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(AdError error) {
                failed[0] = error;
            }
        });
        // Another load's failed download does not fail this one.
        Listener missing = new Listener();
        // The manager sends every URL's failure to all registered loaders; the waiting loader for
        // v.mp4 must not be failed by this /none.mp4 result.
        load("unit1", payload(server.url("/none.mp4")), false, missing);
        await(missing.done);
        assertNull(failed[0]);
        // With a 1000 ms limit, nothing fails at 999 ms and the 1003 timeout comes with the next 1
        // ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(failed[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1003, failed[0].getErrorCode());
        assertEquals(0, count("/v.mp4"));
        // The state map is static and lives across tests, so the mark is cleared by hand.
        AdxResourceStatus.setState(url, 0);

        // A download that fails after its load timed out can be tried again.
        String none = server.url("/none.mp4");
        // A 1 ms limit and no listener: the load times out at once while the download of the
        // missing file goes on, and the loop below waits until that failure clears the loading
        // mark.
        new AdxLoader(1).load(JSON.parseObject(payload(none), TPPayloadInfo.class).getSeatbid().get(0).getBidcn(), null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        for (long end = System.currentTimeMillis() + 10000; AdxResourceStatus.isLoading(none); Thread.sleep(20)) {
            assertTrue("still loading", System.currentTimeMillis() < end);
        }
    }
}
