// Stand-in for the ad network SDK's ad request: space id, user id and extra data.
package com.tapsdk.tapad;

public class AdRequest {
    private int spaceId;
    private String userId;
    private String extra1;

    public int getSpaceId() { return spaceId; }
    public String getUserId() { return userId; }
    public String getExtra1() { return extra1; }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(int spaceId) { request.spaceId = spaceId; return this; }
        public Builder withUserId(String userId) { request.userId = userId; return this; }
        public Builder withExtra1(String extra1) { request.extra1 = extra1; return this; }

        public AdRequest build() {
            return request;
        }
    }
}
