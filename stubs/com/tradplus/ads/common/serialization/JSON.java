// Stand-in for the mediation host's JSON facade; hands on to Gson.
package com.tradplus.ads.common.serialization;

import com.google.gson.Gson;

public class JSON {
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
