/*
 * Holds one bid response as plain serializable objects with getters only, so any object getter
 * returns null when its field was never set and int fields read 0. A response nests as an id, then
 * seat bids that each carry one bid. That bid's ad gives the media, its action says where a click
 * goes, and its url lists are the trackers that InnerTrackNotification fires. Ext carries the
 * settings that the splash factory and the countdown read.
 */
package com.tp.adx.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The ad exchange's bid response, parsed from the payload JSON; field names are the JSON names.
 */
public class TPPayloadInfo implements Serializable {
    /**
     * InnerSendEventMessage also uses this as the request id when none is passed in.
     */
    private String id;
    /**
     * Readers use only element 0, so the splash factory needs at least one entry;
     * InnerSendEventMessage tolerates none and then sends no creative id.
     */
    private List<SeatBid> seatbid;
    private Ext ext;

    public String getId() { return id; }
    public List<SeatBid> getSeatbid() { return seatbid; }
    public Ext getExt() { return ext; }

    public static class SeatBid implements Serializable {
        private BidCn bidcn;

        public BidCn getBidcn() { return bidcn; }

        public static class BidCn implements Serializable {
            private String crid;
            private Ad ad;
            private Action action;
            /**
             * Fired without macro replacement; each other list below gets the caller's macro map.
             */
            private List<String> win_notice_urls;
            private List<String> imp_urls;
            private List<String> click_urls;
            private List<String> deeplink_start_urls;
            private List<String> deeplink_success_urls;
            private List<String> mini_start_urls;
            private List<String> mini_success_urls;
            private List<String> download_start_urls;
            private List<String> download_end_urls;

            public String getCrid() { return crid; }
            public Ad getAd() { return ad; }
            public Action getAction() { return action; }
            public List<String> getWin_notice_urls() { return win_notice_urls; }
            public List<String> getImp_urls() { return imp_urls; }
            public List<String> getClick_urls() { return click_urls; }
            public List<String> getDeeplink_start_urls() { return deeplink_start_urls; }
            public List<String> getDeeplink_success_urls() { return deeplink_success_urls; }
            public List<String> getMini_start_urls() { return mini_start_urls; }
            public List<String> getMini_success_urls() { return mini_success_urls; }
            public List<String> getDownload_start_urls() { return download_start_urls; }
            public List<String> getDownload_end_urls() { return download_end_urls; }

            public static class Ad implements Serializable {
                private Video video;
                private List<Image> images;

                /**
                 * The splash factory shows the video when its url is non-empty and otherwise the
                 * first image.
                 */
                public Video getVideo() { return video; }
                public List<Image> getImages() { return images; }

                public static class Video implements Serializable {
                    private String url;
                    private List<ProgressTrack> progress_tracks;

                    public String getUrl() { return url; }
                    public List<ProgressTrack> getProgress_tracks() { return progress_tracks; }

                    public static class ProgressTrack implements Serializable {
                        /**
                         * InnerMediaNotificationUtils matches this by exact equality with the
                         * playback value, so 50 fires only on a call with 50.
                         */
                        private int progress;
                        private String url;

                        public int getProgress() { return progress; }
                        public String getUrl() { return url; }
                    }
                }

                public static class Image implements Serializable {
                    private String url;

                    public String getUrl() { return url; }
                }
            }

            public static class Action implements Serializable {
                // 2 landing page, 3 download view, 4 deep link, 5 mini program, 6 scheme
                private int jump_type;
                private String landingpage_url;
                private String deeplink_url;
                private String download_url;
                /**
                 * Shown as the title of the download view.
                 */
                private String app_name;
                private String wxoid;
                private String wxp;

                /**
                 * jump() in the splash factory passes landingpage_url for types 2 and 5,
                 * download_url for 3, deeplink_url for 4 and 6, and null data for anything else.
                 */
                public int getJump_type() { return jump_type; }
                public String getLandingpage_url() { return landingpage_url; }
                public String getDeeplink_url() { return deeplink_url; }
                public String getDownload_url() { return download_url; }
                public String getApp_name() { return app_name; }
                public String getWxoid() { return wxoid; }
                public String getWxp() { return wxp; }
            }
        }
    }

    public static class Ext implements Serializable {
        private CnSplashConfig cn_splash_config;

        public CnSplashConfig getCn_splash_config() { return cn_splash_config; }

        public static class CnSplashConfig implements Serializable {
            /**
             * Only 2 matters here: it turns on shake detection in the splash factory.
             */
            private int click_type;
            /**
             * Seconds for the skip countdown; 0 or below keeps CountDownView's default of 5.
             */
            private int countdown;

            public int getClick_type() { return click_type; }
            public int getCountdown() { return countdown; }
        }
    }
}
