package com.tp.common.network.resource;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether a URL's file is cached, and whether a download of it is under way (state 1) or not (0).
 */
public class AdxResourceStatus {
    private static final Map<String, Integer> STATES = new ConcurrentHashMap<>();

    public static boolean isExist(String url) {
        String path = FileUtils.getResourcePath(url);
        return path != null && new File(path).isFile();
    }

    public static boolean isLoading(String url) {
        Integer state = STATES.get(url);
        return state != null && state == 1;
    }

    public static void setState(String url, int state) {
        STATES.put(url, state);
    }
}
