// Stand-in for the mediation host's worker pool: runs each TPWorker on a background thread.
package com.tradplus.ads.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TPTaskManager {
    private static final TPTaskManager sInstance = new TPTaskManager();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TPTaskManager getInstance() {
        return sInstance;
    }

    public void run(TPWorker worker, int priority) {
        pool.execute(worker);
    }
}
