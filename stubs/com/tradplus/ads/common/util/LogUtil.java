// Stand-in for the mediation host's internal logger.
package com.tradplus.ads.common.util;

import android.util.Log;

public class LogUtil {
    public static void ownShow(String msg) {
        Log.i("TPLog", String.valueOf(msg));
    }
}
