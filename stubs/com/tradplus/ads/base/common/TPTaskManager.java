// Stand-in for the mediation host's task manager: one background Handler thread, and a way back
// to the main thread.
package com.tradplus.ads.base.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Lazily built singleton whose one started HandlerThread serves every background post;
 * runOnMainThread runs inline when already on the main looper, otherwise posts.
 */
public class TPTaskManager {
    private static TPTaskManager sInstance;

    private final Handler threadHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TPTaskManager() {
        HandlerThread thread = new HandlerThread("tp-task");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    public static synchronized TPTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TPTaskManager();
        }
        return sInstance;
    }

    public Handler getThreadHandler() {
        return threadHandler;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
