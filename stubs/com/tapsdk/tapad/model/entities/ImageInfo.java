// Stand-in for the ad network SDK's image entity of a feed ad.
package com.tapsdk.tapad.model.entities;

public class ImageInfo {
    public final String imageUrl;

    public ImageInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
