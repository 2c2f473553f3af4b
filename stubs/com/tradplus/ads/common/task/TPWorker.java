// Stand-in for the mediation host's unit of background work.
package com.tradplus.ads.common.task;

public abstract class TPWorker implements Runnable {
}
