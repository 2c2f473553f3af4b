/*
 * Wraps a MediaPlayer that renders onto an inner TextureView and reports playback to one
 * OnPlayerListener. setVideoConfig builds a fresh player for the bid's video, resolved to a local
 * file path, and prepares it asynchronously. onPrepared applies the mute state, starts playback
 * and begins a 200 ms poll on the main looper that reports position and crossed percentage marks.
 * The surface and the player can arrive in either order, and whichever comes second attaches to
 * the first. Completion stops the poll, while errors release the player before telling the
 * listener.
 */
package com.tp.adx.open;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.common.network.resource.FileUtils;

/**
 * Plays the bid's cached video file on a TextureView and reports start, the 25/50/75 percent
 * marks (polled on the main looper), completion and failure.
 */
public class TPInnerMediaView extends FrameLayout implements TextureView.SurfaceTextureListener, Runnable,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int[] PROGRESS_MARKS = {25, 50, 75};
    private static final int POLL_INTERVAL = 200;
    /**
     * The poll and the posted error run on the main looper, whatever thread calls in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private OnPlayerListener onPlayerListener;
    private boolean isMute = true;
    /**
     * Index of the next entry in PROGRESS_MARKS to report; reset to 0 on each prepare.
     */
    private int nextMark;

    public interface OnPlayerListener {
        void onVideoPlayStart();

        void onVideoPlayCompletion();

        void onVideoUpdateProgress(int currentPosition, int totalDuration);

        void onVideoPlayProgress(int progress);

        void onVideoShowFailed();

        void onVideoMute();

        void onVideoNoMute();
    }

    public TPInnerMediaView(Context context) {
        super(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        onPlayerListener = listener;
    }

    public void setIsMute(boolean mute) {
        // The listener hears only real changes, while the volume is reapplied on every call if a
        // player exists.
        boolean changed = isMute != mute;
        isMute = mute;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
        if (changed && onPlayerListener != null) {
            if (mute) {
                onPlayerListener.onVideoMute();
            } else {
                onPlayerListener.onVideoNoMute();
            }
        }
    }

    public void setVideoConfig(TPPayloadInfo.SeatBid.BidCn bidCn) {
        // Any previous player and its poll are released first, so one view plays one video at a
        // time.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(FileUtils.getResourcePath(bidCn.getAd().getVideo().getUrl()));
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Posted: the player listener is set only after this call returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void release() {
        handler.removeCallbacks(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setVolume(isMute ? 0f : 1f, isMute ? 0f : 1f);
        mp.start();
        nextMark = 0;
        if (onPlayerListener != null) {
            onPlayerListener.onVideoPlayStart();
        }
        handler.postDelayed(this, POLL_INTERVAL);
    }

    /**
     * Progress poll.
     */
    @Override
    public void run() {
        if (mediaPlayer == null) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (onPlayerListener != null) {
            onPlayerListener.onVideoUpdateProgress(position, duration);
            // Worked case: with duration 2000 and position 1100, 110000 passes 50000 and 100000
            // but not 150000, so one poll reports 25 and 50. Long math keeps position times 100
            // from overflowing int. The duration check stops a 0 or unknown duration from passing
            // every mark.
            while (duration > 0 && nextMark < PROGRESS_MARKS.length && position * 100L >= PROGRESS_MARKS[nextMark] * (long) duration) {
                onPlayerListener.onVideoPlayProgress(PROGRESS_MARKS[nextMark++]);
            }
        }
        // The poll reschedules itself until release or completion removes it, or until the player
        // is gone.
        handler.postDelayed(this, POLL_INTERVAL);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Marks not yet reached when playback completes are never reported.
        handler.removeCallbacks(this);
        if (onPlayerListener != null) {
            onPlayerListener.onVideoPlayCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        if (onPlayerListener != null) {
            onPlayerListener.onVideoShowFailed();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
