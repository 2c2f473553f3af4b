// Stand-in for the ad network SDK's entry point: init keeps the config it is given and logs it.
package com.tapsdk.tapad;

import android.content.Context;
import android.util.Log;

public final class TapAdSdk {
    private static TapAdConfig config;

    private TapAdSdk() {}

    public static void init(Context context, TapAdConfig config) {
        TapAdSdk.config = config;
        TapAdCustomController c = (TapAdCustomController) config.get("customController");
        Log.i("TapAdSdk", "init " + config.values + (c == null ? ""
                : ", phoneState " + c.isCanUsePhoneState() + ", oaid " + c.getDevOaid()));
    }

    /** The config given to the last init, or null before any. */
    public static TapAdConfig getConfig() {
        return config;
    }
}
