/*
 * Each public method picks one tracker list from the bid, or none when the bid is null, and passes
 * it to send with a macro map. send does the substitution at once and queues one GET per url. get
 * opens the connection, reads only the response code and logs it. Nothing is retried, and results
 * never reach the caller.
 */
package com.tp.adx.sdk.tracking;

import android.text.TextUtils;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.util.InnerLog;
import com.tradplus.ads.common.task.TPTaskManager;
import com.tradplus.ads.common.task.TPWorker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the bid's tracker urls by HTTP GET on the task pool, with each __NAME__ macro replaced
 * by its value from the macro map at the time of the call.
 */
public class InnerTrackNotification {

    /**
     * Values unknown when the map is made; getDefaultMacroMap sets each to -999.
     */
    private static final String[] UNKNOWN_MACROS = {"__WIDTH__", "__HEIGHT__",
            "__CLIENT_DOWN_X__", "__CLIENT_DOWN_Y__", "__CLIENT_UP_X__", "__CLIENT_UP_Y__",
            "__DOWN_X__", "__DOWN_Y__", "__UP_X__", "__UP_Y__",
            "__X_MAX_ACC__", "__Y_MAX_ACC__", "__Z_MAX_ACC__"};

    /**
     * Every macro the splash fills, -999 until it is known; __TIMESTAMP__ is in milliseconds and
     * __TIMESTAMP_S__ in seconds.
     */
    public static Map<String, Long> getDefaultMacroMap(TPPayloadInfo payloadInfo) {
        // A new map on each call, so one ad's filled-in values stay apart from another's.
        Map<String, Long> map = new HashMap<>();
        for (String macro : UNKNOWN_MACROS) {
            map.put(macro, -999L);
        }
        long timeStamp = System.currentTimeMillis();
        map.put("__TIMESTAMP__", timeStamp);
        // Integer division truncates: 12345 ms gives 12 seconds.
        map.put("__TIMESTAMP_S__", timeStamp / 1000);
        return map;
    }

    public static void sendWinNotification(TPPayloadInfo.SeatBid.BidCn bidCn) {
        // Win notices go out with no macro map, so any macro text stays in the url as written.
        send(bidCn == null ? null : bidCn.getWin_notice_urls(), null);
    }

    public static void sendImpressionNotification(TPPayloadInfo.SeatBid.BidCn bidCn, InnerSendEventMessage eventMessage, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getImp_urls(), macroMap);
    }

    public static void sendClickNotification(TPPayloadInfo.SeatBid.BidCn bidCn, InnerSendEventMessage eventMessage, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getClick_urls(), macroMap);
    }

    public static void sendDeeplinkStartNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getDeeplink_start_urls(), macroMap);
    }

    public static void sendDeeplinkSuccessNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getDeeplink_success_urls(), macroMap);
    }

    public static void sendMiniStartNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getMini_start_urls(), macroMap);
    }

    public static void sendMiniSuccessNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getMini_success_urls(), macroMap);
    }

    public static void sendDownloadStartNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getDownload_start_urls(), macroMap);
    }

    public static void sendDownloadEndNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send(bidCn == null ? null : bidCn.getDownload_end_urls(), macroMap);
    }

    static void send(List<String> urls, Map<String, Long> macroMap) {
        // A null list sends nothing; the bid-level methods turn a null bid into this case.
        if (urls == null) {
            return;
        }
        // Macros are replaced here, on the caller's thread, so later changes to the map don't
        // reach requests still waiting in the pool.
        final List<String> requests = new ArrayList<>();
        for (String url : urls) {
            // Null and empty entries are skipped rather than queued.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (macroMap != null) {
                for (Map.Entry<String, Long> macro : macroMap.entrySet()) {
                    // String.replace swaps every occurrence: with __TIMESTAMP_S__ at 12, a url
                    // containing t=__TIMESTAMP_S__ is requested with t=12. A null value in the map
                    // becomes the text null.
                    url = url.replace(macro.getKey(), String.valueOf(macro.getValue()));
                }
            }
            requests.add(url);
        }
        // Each url gets its own pool task.
        for (final String url : requests) {
            TPTaskManager.getInstance().run(new TPWorker() {
                @Override
                public void run() {
                    get(url);
                }
            }, 5);
        }
    }

    private static void get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading the status.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request as a GET, the HttpURLConnection default, and waits
            // for the status; the response body is never read.
            InnerLog.v("InnerSDK", "track " + connection.getResponseCode() + " " + url);
        } catch (Exception e) {
            // Bad urls, timeouts and I/O errors are only logged.
            InnerLog.v("InnerSDK", "track failed " + url + " " + e);
        } finally {
            if (connection != null) {
                // disconnect runs even when the request failed, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
