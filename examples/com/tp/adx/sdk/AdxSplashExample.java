/*
 * Runs an ad exchange splash end to end inside Robolectric. It writes a cover image and a video
 * file into a temp folder served by a local server, then builds a bid payload whose media,
 * progress, win, impression and click URLs all point at that server. It then loads the splash,
 * shows it in an activity, taps it and destroys it. The listener prints each callback, and the
 * requests the server recorded are printed last, so the output shows which calls the splash made.
 */
package com.tp.adx.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.AdError;
import com.tp.adx.stub.LocalAdServer;
import com.tp.common.network.resource.FileUtils;
import com.tradplus.ads.base.GlobalTradPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The host's side of an ad exchange splash: load a payload whose media sits on a local server,
 * show the splash in an activity, click it, and print what the listener and the server saw.
 */
@RunWith(RobolectricTestRunner.class)
public class AdxSplashExample {

    @Test
    public void run() throws Exception {
        File folder = Files.createTempDirectory("adx-media").toFile();
        // The cover is a valid 8 by 8 PNG; the video is just 2048 zero bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "cover.png"));
        Files.write(new File(folder, "ad.mp4").toPath(), new byte[2048]);
        LocalAdServer server = new LocalAdServer();
        server.start(folder);
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());

        String video = server.url("/ad.mp4");
        // The impression and click URLs carry placeholder macros in their queries; the printed
        // server requests show them as they arrived.
        String payload = "{\"id\":\"req-1\",\"seatbid\":[{\"bidcn\":{\"crid\":\"cr-1\","
                + "\"ad\":{\"video\":{\"url\":\"" + video + "\",\"progress_tracks\":["
                + "{\"progress\":0,\"url\":\"" + server.url("/progress?p=0") + "\"},"
                + "{\"progress\":50,\"url\":\"" + server.url("/progress?p=50") + "\"}]},"
                + "\"images\":[{\"url\":\"" + server.url("/cover.png") + "\"}]},"
                + "\"action\":{\"jump_type\":2,\"landingpage_url\":\"https://landing.test/page\"},"
                + "\"win_notice_urls\":[\"" + server.url("/win") + "\"],"
                + "\"imp_urls\":[\"" + server.url("/imp?w=__WIDTH__&h=__HEIGHT__") + "\"],"
                + "\"click_urls\":[\"" + server.url("/click?x=__DOWN_X__&y=__DOWN_Y__") + "\"]}}],"
                + "\"ext\":{\"cn_splash_config\":{\"click_type\":1,\"countdown\":5}}}";

        InnerSplashMgr splash = new InnerSplashMgr("splash-unit", payload);
        TPAdOptions options = new TPAdOptions();
        options.setMute(true);
        splash.setAdOption(options);
        splash.setAdListener(new TPInnerAdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("onAdLoaded");
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                System.out.println("onAdLoadFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            @Override
            public void onAdImpression() {
                System.out.println("onAdImpression");
            }

            @Override
            public void onAdClicked() {
                System.out.println("onAdClicked");
            }

            @Override
            public void onAdClosed() {
                System.out.println("onAdClosed");
            }

            @Override
            public void onVideoStart() {
                System.out.println("onVideoStart");
            }

            @Override
            public void onVideoEnd() {
                System.out.println("onVideoEnd");
            }
        });
        splash.loadAd();
        // Waits at most 10 s of wall time, idling the main looper every 50 ms so posted load
        // callbacks run, until the splash reports ready. If it never does, the run goes on and the
        // show steps below act on an unready splash.
        for (long end = System.currentTimeMillis() + 10000; !splash.isReady() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
        }

        // Robolectric's media player plays what it is told about: the cached file, 2 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getResourcePath(video)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = splash.getSplashView();
        activity.setContentView(view);
        // Advances the paused main looper by 1.5 s, which is less than the registered 2 s
        // duration.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));

        // The touches go to the splash view's first child, which must be a ViewGroup.
        ViewGroup ad = (ViewGroup) ((ViewGroup) view).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (120, 200), 80 ms apart, form a tap.
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 200, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 120, 200, 0));
        shadowOf(getMainLooper()).idle();
        // Prints the intent of the activity the click started, or null if none was started.
        System.out.println("started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Real time passes here without idling the main looper, so only work off the main thread
        // can advance before destroy.
        Thread.sleep(1000);
        splash.onDestroy();
        // The requests are printed after destroy, so those made up to that point are included.
        for (String request : server.requests()) {
            System.out.println("server saw " + request);
        }
        server.stop();
    }
}
