/*
 * createNativeSplash must run first. It stores the listeners and the bid's action, builds the
 * full-screen FrameLayout and, for click type 2, starts the accelerometer; the other methods work
 * on what it built. Clicks and shakes both end in jump(), which picks the click target from the
 * action and hands it to OnActionListener.onJump, while touches and shake strength go out
 * separately through onTouch and onFling. The download view is an overlay the caller shows and
 * hides; its buttons start the apk download or dismiss the ad. onDestroy stops the sensor and
 * releases the media view.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.ApkDownloadManager;
import com.tradplus.ads.common.task.TPTaskManager;
import com.tradplus.ads.common.task.TPWorker;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the splash layout: the ad's video or image filling a FrameLayout that reports touches,
 * clicks and (click type 2) shakes, plus the download view of a download ad.
 */
public class TPInnerNativeSplashFactory implements SensorEventListener {

    // m/s², gravity included: a plain tilt stays under it.
    private static final float SHAKE_THRESHOLD = 25f;
    private FrameLayout adLayout;
    private View downloadView;
    private TPInnerMediaView mediaView;
    private SensorManager sensorManager;
    private OnActionListener onActionListener;
    private ApkDownloadManager.OnDownloadStatusListener downloadStatusListener;
    private TPPayloadInfo.SeatBid.BidCn.Action action;
    /**
     * Largest absolute reading per axis since the listener was registered; handed to onFling when
     * a shake fires.
     */
    private float maxAccX, maxAccY, maxAccZ;

    public interface OnActionListener {
        void onDismiss();

        void onJump(String data, int jump);

        void onTouch(int x, int y, int action);

        void onFling(long maxAccX, long maxAccY, long maxAccZ);
    }

    public ViewGroup createNativeSplash(Context context, TPPayloadInfo payloadInfo, boolean isMute, OnActionListener listener,
                                       ApkDownloadManager.OnDownloadStatusListener downloadListener) {
        onActionListener = listener;
        downloadStatusListener = downloadListener;
        // Precondition: at least one seat bid whose bid has an ad; otherwise this throws before
        // anything is built.
        TPPayloadInfo.SeatBid.BidCn bidCn = payloadInfo.getSeatbid().get(0).getBidcn();
        action = bidCn.getAction();
        adLayout = new FrameLayout(context);
        adLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
        // A non-empty video url wins over images; with neither, the layout stays empty but still
        // takes clicks.
        if (ad.getVideo() != null && !TextUtils.isEmpty(ad.getVideo().getUrl())) {
            // The mute flag is set only here; setMediaViewMute can only turn the sound off later.
            mediaView = new TPInnerMediaView(context);
            mediaView.setIsMute(isMute);
            adLayout.addView(mediaView, new FrameLayout.LayoutParams(-1, -1));
        } else if (ad.getImages() != null && !ad.getImages().isEmpty()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
            loadImage(imageView, ad.getImages().get(0).getUrl());
        }
        adLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int type = event.getActionMasked();
                if (type == MotionEvent.ACTION_DOWN || type == MotionEvent.ACTION_UP) {
                    // Raw coordinates are screen positions, not relative to the layout;
                    // getAdLayoutLocation gives the layout's offset.
                    onActionListener.onTouch((int) event.getRawX(), (int) event.getRawY(), type);
                }
                // Returning false leaves the event unhandled here, so the click listener below
                // still sees the tap.
                return false;
            }
        });
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump();
            }
        });
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        // Shake detection only for click type 2; other types rely on taps alone.
        if (ext != null && ext.getCn_splash_config() != null && ext.getCn_splash_config().getClick_type() == 2) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // A device with no accelerometer gets no shake and no error.
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        return adLayout;
    }

    private void loadImage(final ImageView imageView, final String url) {
        // The fetch runs on the pool, and the bitmap is set on the main thread because views may
        // only be changed there.
        TPTaskManager.getInstance().run(new TPWorker() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    com.tradplus.ads.base.common.TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // On failure the ImageView stays blank, with no retry.
                    InnerLog.v("InnerSDK", "image load failed " + url + " " + e);
                }
            }
        }, 5);
    }

    private void jump() {
        // A null action counts as type 0, which calls onJump with null data.
        int jumpType = action == null ? 0 : action.getJump_type();
        String data = null;
        if (jumpType == 2 || jumpType == 5) {
            data = action.getLandingpage_url();
        } else if (jumpType == 3) {
            data = action.getDownload_url();
        } else if (jumpType == 4 || jumpType == 6) {
            data = action.getDeeplink_url();
        }
        onActionListener.onJump(data, jumpType);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        maxAccX = Math.max(maxAccX, Math.abs(x));
        maxAccY = Math.max(maxAccY, Math.abs(y));
        maxAccZ = Math.max(maxAccZ, Math.abs(z));
        // Compares the squared magnitude with the squared threshold, so no square root is needed.
        // A reading of 20, 15, 5 gives 650, which is over 625, so it fires; a phone at rest, about
        // 9.8 in total, gives roughly 96.
        if (x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD) {
            // One shake, one jump.
            sensorManager.unregisterListener(this);
            // The listener is already off before onFling and jump run, so a reading during them
            // fires nothing more. Maxima are truncated to whole numbers: 20.7 reports as 20.
            onActionListener.onFling((long) maxAccX, (long) maxAccY, (long) maxAccZ);
            jump();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void showDownloadView() {
        // Already shown: a second call adds no second overlay.
        if (downloadView != null) {
            return;
        }
        Context context = adLayout.getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xCC000000);
        // Clickable, so taps on the overlay stop here and don't reach the ad layout's click jump.
        view.setClickable(true);
        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setText(action.getApp_name());
        Button download = new Button(context);
        download.setText("Download");
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs an action with a download url; status goes to the listener passed to
                // createNativeSplash.
                ApkDownloadManager.getInstance().download(action.getDownload_url(), downloadStatusListener);
            }
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tells the listener; removing views is left to the caller.
                onActionListener.onDismiss();
            }
        });
        view.addView(name);
        view.addView(download);
        view.addView(close);
        adLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        downloadView = view;
    }

    public void hideDownloadView() {
        if (downloadView != null) {
            adLayout.removeView(downloadView);
            // Cleared so showDownloadView can build a fresh overlay next time.
            downloadView = null;
        }
    }

    public List<View> getClickViews() {
        List<View> views = new ArrayList<>();
        views.add(adLayout);
        return views;
    }

    public int[] getAdLayoutLocation() {
        int[] location = new int[2];
        // Screen x at index 0, y at index 1.
        adLayout.getLocationOnScreen(location);
        return location;
    }

    public void setMediaViewMute() {
        if (mediaView != null) {
            mediaView.setIsMute(true);
        }
    }

    public void onDestroy() {
        if (sensorManager != null) {
            // Covers the case where no shake ever unregistered the listener.
            sensorManager.unregisterListener(this);
        }
        if (mediaView != null) {
            // Image ads have no media view to release.
            mediaView.release();
        }
    }
}
