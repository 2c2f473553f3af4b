/*
 * Each instance tags every event with its ad unit, request id and creative id, all fixed at
 * construction. Each send method builds one JSON object stamped with the current time, adds a
 * status or extra field where it takes one, and hands it to send. The event URL is static and
 * shared by all instances, so setEventUrl affects every later send, including sends from instances
 * that already exist.
 */
package com.tp.adx.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.util.InnerLog;
import com.tradplus.ads.common.task.TPTaskManager;
import com.tradplus.ads.common.task.TPWorker;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reports one ad's load, download, show and click steps. Each event is a small JSON object
 * POSTed off the main thread to the event URL; with no URL set it is only logged.
 */
public class InnerSendEventMessage {
    private static final String TAG = "InnerSDK";
    /**
     * Volatile so a value set on one thread is seen by sends on others; send reads it once per
     * event.
     */
    private static volatile String eventUrl;

    private final String adUnitId;
    private final String requestId;
    private String crid;

    public InnerSendEventMessage(Context context, String adUnitId, TPPayloadInfo payloadInfo) {
        this(context, adUnitId, null, payloadInfo);
    }

    public InnerSendEventMessage(Context context, String adUnitId, String requestId, TPPayloadInfo payloadInfo) {
        this.adUnitId = adUnitId;
        // Falls back to the payload id only when requestId is null or empty and a payload exists;
        // otherwise keeps requestId, which may stay null or empty.
        this.requestId = TextUtils.isEmpty(requestId) && payloadInfo != null ? payloadInfo.getId() : requestId;
        try {
            // A null payload, a null or empty seatbid list, or a null bid all throw here and leave
            // crid null.
            crid = payloadInfo.getSeatbid().get(0).getBidcn().getCrid();
        } catch (Throwable ignored) {
            // no bid: the event goes without a creative id
        }
    }

    public static void setEventUrl(String url) {
        eventUrl = url;
    }

    public void sendLoadAdNetworkStart() {
        send(event("load_start"));
    }

    public void sendLoadAdNetworkEnd(int status) {
        send(event("load_end", status));
    }

    public void sendDownloadAdStart(String eventCode) {
        send(event(eventCode));
    }

    /**
     * startTime must be a System.currentTimeMillis value; if it was taken 1200 ms before this
     * call, elapsed is 1200.
     */
    public void sendDownloadAdEnd(String eventCode, int status, long startTime) {
        JsonObject event = event(eventCode, status);
        event.addProperty("elapsed", System.currentTimeMillis() - startTime);
        send(event);
    }

    public void sendShowAdStart() {
        send(event("show_start"));
    }

    public void sendShowEndAd(int status) {
        send(event("show_end", status));
    }

    public void sendClickAdStart() {
        send(event("click_start"));
    }

    public void sendClickAdEnd(int status) {
        send(event("click_end", status));
    }

    public void sendAdNetworkIsReady(int status, boolean ready) {
        JsonObject event = event("is_ready", status);
        event.addProperty("ready", ready);
        send(event);
    }

    private JsonObject event(String code, int status) {
        JsonObject event = event(code);
        event.addProperty("status", status);
        return event;
    }

    private JsonObject event(String code) {
        JsonObject event = new JsonObject();
        event.addProperty("event", code);
        event.addProperty("adUnitId", adUnitId);
        event.addProperty("id", requestId);
        event.addProperty("crid", crid);
        event.addProperty("time", System.currentTimeMillis());
        return event;
    }

    private void send(JsonObject event) {
        final String url = eventUrl;
        // Serialized now, on the caller's thread; the worker only sends the fixed string.
        final String body = event.toString();
        if (TextUtils.isEmpty(url)) {
            InnerLog.v(TAG, "event:" + body);
            return;
        }
        TPTaskManager.getInstance().run(new TPWorker() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // try-with-resources closes the body stream before the response code is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Reading the response code completes the request; the response body is not
                    // read and only the code is logged.
                    InnerLog.v(TAG, "event sent:" + connection.getResponseCode() + " " + body);
                } catch (Exception e) {
                    // Failures are logged and dropped; the event is not retried.
                    InnerLog.v(TAG, "event send failed:" + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, 5);
    }
}
