/*
 * Robolectric tests that load an image or video splash with InnerSplashMgr, attach its view to an
 * activity and step the main looper's clock. They check the impression, the countdown and skip
 * closing it, the jump chosen for each jump_type, the app download panel, shake clicks, video
 * progress trackers and the visibility poll. Listener callbacks are recorded as event names.
 * Tracker URLs carry macros, and the server's request log shows how they were filled in. tearDown
 * destroys every shown manager and resets the static jump, app-id and event-URL settings so one
 * test does not change the next.
 */
package com.tp.adx.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.ui.InnerWebViewActivity;
import com.tp.adx.stub.LocalAdServer;
import com.tp.common.network.resource.FileUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class InnerSplashMgrShowTest {
    private static final String LANDING = "\"landingpage_url\":\"https://landing.test/a\"";
    private static final byte[] APK = "apk bytes".getBytes();

    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private final LocalAdServer server = new LocalAdServer();
    /**
     * Copy-on-write because callbacks may be added off the test thread while the test reads the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every manager shown here is destroyed in tearDown.
     */
    private final List<InnerSplashMgr> shown = new ArrayList<>();
    /**
     * The ad layout from the latest show, used by click and the tests.
     */
    private ViewGroup ad;

    private final TPInnerAdListener listener = new TPInnerAdListener() {
        @Override
        public void onAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onVideoStart() {
            events.add("videoStart");
        }

        @Override
        public void onVideoEnd() {
            events.add("videoEnd");
        }
    };

    @Before
    public void setUp() throws Exception {
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        // A real 4×4 PNG, so the image decodes and the ImageView gets a drawable.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", media.newFile("i.png"));
        Files.write(media.newFile("app.apk").toPath(), APK);
        server.start(media.getRoot());
    }

    @After
    public void tearDown() {
        for (InnerSplashMgr mgr : shown) {
            mgr.onDestroy();
        }
        server.stop();
        InnerSdk.setJumpWebViewOutSide(false);
        GlobalTradPlus.getInstance().setWxAppId(null);
        InnerSendEventMessage.setEventUrl(null);
    }

    private String image() {
        return "\"images\":[{\"url\":\"" + server.url("/i.png") + "\"}]";
    }

    private String urls(String name, String path) {
        return ",\"" + name + "\":[\"" + server.url(path) + "\"]";
    }

    /**
     * The impression and click URLs hold size, time, touch and acceleration macros; the splash
     * config sets the countdown to 3.
     */
    private String payload(String adJson, String action, int clickType) {
        return "{\"id\":\"r1\",\"seatbid\":[{\"bidcn\":{\"crid\":\"c1\",\"ad\":{" + adJson + "},\"action\":{" + action + "}"
                + urls("imp_urls", "/imp?w=__WIDTH__&h=__HEIGHT__&s=__TIMESTAMP_S__")
                + urls("click_urls", "/click?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__&ax=__X_MAX_ACC__")
                + urls("deeplink_start_urls", "/dls") + urls("deeplink_success_urls", "/dlok")
                + urls("mini_start_urls", "/ms") + urls("download_start_urls", "/ds") + urls("download_end_urls", "/de")
                + "}}],\"ext\":{\"cn_splash_config\":{\"click_type\":" + clickType + ",\"countdown\":3}}}";
    }

    /** Loads and shows the splash in an activity; returns the ad layout inside the countdown. */
    private ViewGroup show(String payload, boolean mute) {
        InnerSplashMgr mgr = new InnerSplashMgr("unit1", payload);
        TPAdOptions options = new TPAdOptions();
        options.setMute(mute);
        mgr.setAdOption(options);
        mgr.setAdListener(listener);
        mgr.loadAd();
        assertTrue(mgr.isReady());
        shown.add(mgr);
        View splash = mgr.getSplashView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(splash);
        // Runs the pending main-thread work so the splash is laid out before its first child is
        // read.
        idle(0);
        ad = (ViewGroup) ((ViewGroup) splash).getChildAt(0);
        return ad;
    }

    /**
     * Clears the request log and events first, so only what the tap causes is seen. The tap goes
     * down at (10,20) and up at (30,40). Returns the next started activity, or null when none was
     * started.
     */
    private Intent click(String action, int clickType) {
        show(payload(image(), action, clickType), true);
        server.clear();
        events.clear();
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
        idle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Also idles the looper, since some trackers are sent from main-thread work; returns the
     * matching request line.
     */
    private String waitFor(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (String request : server.requests()) {
                if (request.contains(part)) {
                    return request;
                }
            }
            assertTrue("no request with " + part + " in " + server.requests(), System.currentTimeMillis() < end);
            idle(0);
            Thread.sleep(20);
        }
    }

    private static void assertWeb(Intent intent) {
        assertEquals(InnerWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://landing.test/a", intent.getStringExtra("inner_adx_url"));
    }

    @Test
    public void showReportsImpressionOnceThenCountdownOrSkipCloses() throws Exception {
        show(payload(image(), "\"jump_type\":2," + LANDING, 1), true);
        assertTrue(ad.getWidth() > 0);
        String imp = waitFor("/imp");
        // The size macros become the ad layout's width and height, and the time macro a 10-digit
        // count of seconds.
        assertTrue(imp, imp.matches("/imp\\?w=" + ad.getWidth() + "&h=" + ad.getHeight() + "&s=\\d{10}"));
        // A second layout pass must not report a second impression.
        ad.requestLayout();
        idle(0);
        assertEquals(List.of("impression"), events);
        ImageView image = (ImageView) ad.getChildAt(0);
        for (long end = System.currentTimeMillis() + 10000; image.getDrawable() == null; Thread.sleep(20)) {
            assertTrue("image not set", System.currentTimeMillis() < end);
            idle(0);
        }
        // A countdown of 3 closes at 3000 ms: still open after 2900, closed after 100 more.
        idle(2900);
        assertEquals(List.of("impression"), events);
        idle(100);
        assertEquals(List.of("impression", "closed"), events);

        events.clear();
        ViewGroup splash = (ViewGroup) show(payload(image(), "\"jump_type\":2," + LANDING, 1), true).getParent();
        // Child 1 of the splash closes it early, and 10 s more brings no second close.
        splash.getChildAt(1).performClick();
        idle(10000);
        assertEquals(List.of("impression", "closed"), events);
    }

    @Test
    public void clickSendsTouchMacrosThenJumpsByType() throws Exception {
        assertWeb(click("\"jump_type\":2," + LANDING, 1));
        assertEquals(List.of("clicked", "closed"), events);
        int[] at = new int[2];
        ad.getLocationOnScreen(at);
        // Touch macros are relative to the ad's place on screen: an ad at (0,0) gives dx=10,
        // dy=20, ux=30, uy=40. A tap has no acceleration, so ax is -999.
        waitFor("/click?dx=" + (10 - at[0]) + "&dy=" + (20 - at[1]) + "&ux=" + (30 - at[0]) + "&uy=" + (40 - at[1]) + "&ax=-999");
        // The click closes the splash, so the countdown later adds no second close.
        idle(10000);
        assertEquals(List.of("clicked", "closed"), events);

        // With the outside switch on, the landing page opens as a plain ACTION_VIEW instead of the
        // in-app web view.
        InnerSdk.setJumpWebViewOutSide(true);
        Intent browser = click("\"jump_type\":2," + LANDING, 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://landing.test/a", browser.getDataString());
        InnerSdk.setJumpWebViewOutSide(false);

        // jump_type 4 opens the deeplink and sends the success tracker; without a deeplink it
        // falls back to the landing page and still sends the start tracker.
        assertEquals("app://deep", click("\"jump_type\":4,\"deeplink_url\":\"app://deep\"," + LANDING, 1).getDataString());
        waitFor("/dlok");
        assertWeb(click("\"jump_type\":4," + LANDING, 1));
        waitFor("/dls");

        String mini = "\"jump_type\":5,\"wxoid\":\"gh_1\",\"wxp\":\"pages/a\"," + LANDING;
        // A mini-program jump without an app id set falls back to the web view; with one set no
        // activity starts and the mini start tracker goes out.
        assertWeb(click(mini, 1));
        GlobalTradPlus.getInstance().setWxAppId("wx1");
        assertNull(click(mini, 1));
        waitFor("/ms");
        assertWeb(click("\"jump_type\":5," + LANDING, 1));

        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "app.handler";
        handler.activityInfo.name = "app.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://scheme")), handler);
        assertEquals("app://scheme", click("\"jump_type\":6,\"deeplink_url\":\"app://scheme\"", 1).getDataString());

        // An ext without cn_splash_config clicks through without touch macros.
        show(payload(image(), "\"jump_type\":2," + LANDING, 1).replace("\"cn_splash_config\":{\"click_type\":1,\"countdown\":3}", ""), true);
        // performClick has no touch points, so every touch macro is -999.
        ad.performClick();
        assertWeb(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor("/click?dx=-999");
    }

    @Test
    public void downloadJumpPausesCountdownAndDownloadsApk() throws Exception {
        String apk = server.url("/app.apk");
        // click_type 3 with jump_type 3 adds a download panel as the ad layout's last child: the
        // app name, then a download button, then a close button.
        click("\"jump_type\":3,\"app_name\":\"Game\",\"download_url\":\"" + apk + "\"", 3);
        ViewGroup download = (ViewGroup) ad.getChildAt(ad.getChildCount() - 1);
        assertEquals("Game", ((TextView) download.getChildAt(0)).getText().toString());
        // 10 s pass without a close, so the countdown is paused while the panel is up.
        idle(10000);
        assertEquals(List.of("clicked"), events);
        download.getChildAt(1).performClick();
        waitFor("/ds");
        waitFor("/app.apk");
        waitFor("/de");
        // The APK is saved in the save directory under the URL's resource name plus .apk.
        assertArrayEquals(APK, Files.readAllBytes(new File(FileUtils.getSaveDirectory(), FileUtils.getResourceName(apk) + ".apk").toPath()));
        download.getChildAt(2).performClick();
        assertEquals(List.of("clicked", "closed"), events);
    }

    @Test
    public void shakeJumpsWithAccelerationMacros() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        show(payload(image(), "\"jump_type\":2," + LANDING, 2), true);
        // Gravity alone on z does not count as a shake; 30.5 on x does, and the ax macro is
        // reported as 30.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30.5f, 0, 9.8f}).build());
        assertWeb(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor("/click?dx=-999&dy=-999&ux=-999&uy=-999&ax=30");
    }

    @Test
    public void videoPlaysCachedFileWithProgressTrackers() throws Exception {
        String video = server.url("/v.mp4");
        // Writing the file at its cache path skips the download; the shadow player is told it
        // lasts 4000 ms.
        File file = new File(FileUtils.getResourcePath(video));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), APK);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        StringBuilder tracks = new StringBuilder();
        for (int p : new int[]{0, 25, 50, 75, 100}) {
            tracks.append(p == 0 ? "" : ",").append("{\"progress\":").append(p).append(",\"url\":\"").append(server.url("/p" + p)).append("\"}");
        }
        show(payload("\"video\":{\"url\":\"" + video + "\",\"progress_tracks\":[" + tracks + "]}", "\"jump_type\":2," + LANDING, 1), false);
        assertTrue(ad.getChildAt(0) instanceof TPInnerMediaView);
        // videoStart comes before the impression.
        assertEquals(List.of("videoStart", "impression"), events);
        waitFor("/p0");
        // Idling past the 4000 ms length ends the video and sends the 25 to 100 percent trackers.
        idle(4100);
        assertTrue(events.toString(), events.contains("videoEnd"));
        for (String p : new String[]{"/p25", "/p50", "/p75", "/p100"}) {
            waitFor(p);
        }

        InnerSplashMgr mgr = shown.get(0);
        List<String> calls = new CopyOnWriteArrayList<>();
        // A proxy records each player callback's name, then forwards it to the manager's own
        // listener.
        mgr.tpInnerMediaView.setOnPlayerListener((TPInnerMediaView.OnPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TPInnerMediaView.OnPlayerListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(mgr.onPlayerListener, args);
                }));
        // Hiding the ad must make the visibility poll mute the video.
        ad.setVisibility(View.GONE);
        for (long end = System.currentTimeMillis() + 10000; !calls.contains("onVideoMute"); Thread.sleep(20)) {
            assertTrue("not muted", System.currentTimeMillis() < end);
            idle(200);
        }

        // Cached, but the player can't read it.
        video = server.url("/bad.mp4");
        // The bytes at the cache path are not a video; showing it must send a show_end event with
        // a status of 24.
        Files.write(new File(FileUtils.getResourcePath(video)).toPath(), APK);
        InnerSendEventMessage.setEventUrl(server.url("/event"));
        show(payload("\"video\":{\"url\":\"" + video + "\"}", "", 1), false);
        assertNotNull(waitFor("\"event\":\"show_end\""));
        waitFor("\"status\":24}");
    }

    /** The visibility poll runs on the host's task thread, every 200 ms of the (Robolectric) clock. */
    private static int polls(int ticks) throws InterruptedException {
        // Real sleeps let the task thread run; the count of log lines under the InnerSplashMgr tag
        // so far stands for the polls done.
        for (int i = 0; i < ticks; i++) {
            idle(200);
            Thread.sleep(50);
        }
        return ShadowLog.getLogsForTag("InnerSplashMgr").size();
    }

    @Test
    public void onDestroyStopsVisibilityPolling() throws Exception {
        show(payload(image(), "\"jump_type\":2," + LANDING, 1), true);
        assertTrue(polls(5) > 0);
        shown.get(0).onDestroy();
        // polls(0) only reads the current count, taken right after onDestroy.
        int polls = polls(0);
        // The tick already queued still runs once.
        assertTrue(polls(5) <= polls + 1);
    }
}
