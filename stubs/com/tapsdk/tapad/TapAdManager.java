// Stand-in for the ad network SDK's ad manager: makes the ad loaders and holds the fill that the
// host (here, the example or a test) sets per space id, which the loaders serve.
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    private final Map<Integer, Fill> fills = new ConcurrentHashMap<>();
    private volatile AdRequest lastRequest;

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Activity activity) {
        return new TapAdNative(activity);
    }

    /** Serves this fill for the space id from now on; null leaves the space id without fill. */
    public void setFill(int spaceId, Fill fill) {
        if (fill == null) {
            fills.remove(spaceId);
        } else {
            fills.put(spaceId, fill);
        }
    }

    /** The last request any loader was given, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    Fill fillFor(AdRequest request) {
        lastRequest = request;
        return fills.get(request.getSpaceId());
    }

    /** One creative as the network would serve it. Image mode 1 is a big image, 2 a video; a null bid price is left out. */
    public static class Fill {
        final String title;
        final String description;
        final String iconUrl;
        final int imageMode;
        final double score;
        final ComplianceInfo compliance;
        final Long bidPrice;
        final List<String> imageUrls;

        public Fill(String title, String description, String iconUrl, int imageMode, double score,
                    ComplianceInfo compliance, Long bidPrice, String... imageUrls) {
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
            this.imageMode = imageMode;
            this.score = score;
            this.compliance = compliance;
            this.bidPrice = bidPrice;
            this.imageUrls = Arrays.asList(imageUrls);
        }
    }
}
