// Stand-in for the ad network SDK's init config: the builder keeps every value it is given, by name.
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

public class TapAdConfig {
    final Map<String, Object> values;

    private TapAdConfig(Map<String, Object> values) {
        this.values = values;
    }

    /** A kept value by its builder name, e.g. "mediaId", "mediaKey", "tapClientId", "customController". */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder withMediaId(long id) { return put("mediaId", id); }
        public Builder withMediaName(String name) { return put("mediaName", name); }
        public Builder withMediaKey(String key) { return put("mediaKey", key); }
        public Builder withMediaVersion(String version) { return put("mediaVersion", version); }
        public Builder withGameChannel(String channel) { return put("gameChannel", channel); }
        public Builder withAggregationChannel(String channel) { return put("aggregationChannel", channel); }
        public Builder withTapClientId(String clientId) { return put("tapClientId", clientId); }
        public Builder enableDebug(boolean debug) { return put("debug", debug); }
        public Builder withCustomController(TapAdCustomController c) { return put("customController", c); }

        public TapAdConfig build() {
            return new TapAdConfig(new HashMap<>(values));
        }
    }
}
