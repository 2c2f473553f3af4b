// Stand-in for the mediation host's network-init base: per-key init state and the callbacks
// waiting on each key. A key that succeeded is inited; waiting callbacks hear a result once.
package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TPInitMediation {
    private final Set<String> initedKeys = new HashSet<>();
    private final Map<String, List<InitCallback>> waiting = new HashMap<>();

    public interface InitCallback {
        void onSuccess();

        void onFailed(String code, String msg);
    }

    public abstract void initSDK(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, InitCallback listener);

    public abstract String getNetworkVersionCode();

    public abstract String getNetworkVersionName();

    public abstract void suportGDPR(Context context, Map<String, Object> localExtras);

    public synchronized boolean isInited(String key) {
        return initedKeys.contains(key);
    }

    /**
     * Registers the callback for the key; true when an init for the key is already under way, so
     * the caller must not start another.
     */
    public synchronized boolean hasInit(String key, InitCallback callback) {
        List<InitCallback> callbacks = waiting.get(key);
        boolean underWay = callbacks != null;
        if (!underWay) {
            callbacks = new ArrayList<>();
            waiting.put(key, callbacks);
        }
        callbacks.add(callback);
        return underWay;
    }

    public void sendResult(String key, boolean success) {
        sendResult(key, success, "", "");
    }

    public void sendResult(String key, boolean success, String code, String msg) {
        List<InitCallback> callbacks;
        synchronized (this) {
            if (success) {
                initedKeys.add(key);
            }
            callbacks = waiting.remove(key);
        }
        if (callbacks == null) {
            return;
        }
        for (InitCallback callback : callbacks) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailed(code, msg);
            }
        }
    }
}
