/*
 * Loads and shows a splash ad from a JSON bid payload. loadAd parses the payload into
 * TPPayloadInfo and checks the first seat bid. With needPayload set, or for an image ad, it
 * reports the ad loaded at once; for a video ad it first downloads the media through
 * AdxResourceManager. getSplashView then builds the layout with TPInnerNativeSplashFactory, wraps
 * it in a CountDownView and registers it: the first global layout fires the impression and starts
 * a 200 ms visibility poll. Touch, fling and size data go into trackingMacroMap for tracking URLs,
 * and onJumpAction routes clicks by jump type. setAdOption and loadAd must run before
 * getSplashView.
 */
package com.tp.adx.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tp.adx.open.AdError;
import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.tracking.InnerMediaNotificationUtils;
import com.tp.adx.sdk.tracking.InnerTrackNotification;
import com.tp.adx.sdk.ui.InnerWebViewActivity;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.ui.views.CountDownView;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.ApkDownloadManager;
import com.tp.common.network.resource.AdxLoader;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splash manager that keeps load, show and click state in fields shared by the listener callbacks
 * below, so one instance serves one ad.
 */
public class InnerSplashMgr extends InnerBaseMgr {

    /**
     * Used with <= in checkViewHasVisible, so a layout 100 px wide, or 100 px high, already counts
     * as not visible.
     */
    private static final int AD_MIN_VISIBLE_WIDTH = 100;
    private static final int AD_MIN_VISIBLE_HEIGHT = 100;
    /**
     * Null until checkAndParsePayloadData parses the payload, and also null when the payload
     * parses to nothing.
     */
    protected TPPayloadInfo payloadInfo;
    protected TPInnerMediaView tpInnerMediaView;
    /**
     * Becomes true only on the paths that also call onAdLoaded; isReady() reports it.
     */
    protected boolean isReady;
    /**
     * Maps macro names to values for tracking URLs. It is created by getDefaultMacroMap on the
     * needPayload path or in parseAdm, and the set*MacroMap methods write into it, so it must
     * exist before a show or a click.
     */
    protected Map<String, Long> trackingMacroMap;
    protected InnerSendEventMessage innerSendEventMessage;
    /**
     * The BidCn of the first seat bid, read by the tracking, download and jump code.
     */
    protected TPPayloadInfo.SeatBid.BidCn bidInfo;
    //视频是否静音
    protected boolean isMute = true;
    /**
     * Taken from TPAdOptions; when true, the load skips the media download and parseAdm.
     */
    private boolean needPayload;
    /**
     * Lets the impression fire once per manager, even if visibilityTracker is attached more than
     * once.
     */
    private boolean mIsShowing = false;
    /**
     * Last ACTION_DOWN and ACTION_UP positions passed in by the factory's onTouch, later written
     * as click macros.
     */
    private int touchScreenDownX;
    private int touchScreenDownY;
    private int touchScreenUpX;
    private int touchScreenUpY;
    /**
     * Maximum accelerations from the latest onFling, written as swing macros on a click.
     */
    private long flingX;
    private long flingY;
    private long flingZ;
    /**
     * Set by onDestroy; it is the only thing that ends the checkVisible poll.
     */
    private boolean isDestroy;//是否销毁
    /**
     * Set when the download view opens (jump type 3). Nothing in this class resets it, so from
     * then on the poll keeps running but takes no action.
     */
    private boolean isShowDownloadView;//是否显示下载弹窗
    private boolean isLandscape;//是否横屏

    /**
     * Turns player events into progress tracking and listener calls. Start is reported as 0 % and
     * completion as 100 %, so those two points are tracked even if the player reports no progress
     * for them.
     */
    protected TPInnerMediaView.OnPlayerListener onPlayerListener = new TPInnerMediaView.OnPlayerListener() {

        @Override
        public void onVideoPlayStart() {
            sendVideoPlayProgressTrack(0);
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoStart();
            }
        }

        @Override
        public void onVideoPlayCompletion() {
            Log.v("InnerSDK", "onVideoPlayCompletion");
            sendVideoPlayProgressTrack(100);
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoEnd();
            }
        }

        @Override
        public void onVideoUpdateProgress(int currentPosition, int totalDuration) {
        }

        // Intermediate progress values go to the same progress tracking as start and completion.
        @Override
        public void onVideoPlayProgress(int progress) {
            sendVideoPlayProgressTrack(progress);
        }

        // Ends the show event with code 24 instead of the 1 that onImpression sends.
        @Override
        public void onVideoShowFailed() {
            if (null != innerSendEventMessage)
                innerSendEventMessage.sendShowEndAd(24);
        }

        @Override
        public void onVideoMute() {
            Log.v("InnerSDK", "onVideoMute");
        }

        @Override
        public void onVideoNoMute() {
            Log.v("InnerSDK", "onVideoNoMute");
        }
    };
    /**
     * Created in getSplashView. It wraps the rendered layout, is paused while the download view is
     * open, and gets splashClick after a dismiss or a jump.
     */
    private CountDownView countDownView;
    /**
     * Created in getSplashView. It supplies the click views and layout location, and it mutes
     * media and hides or shows the download view.
     */
    private TPInnerNativeSplashFactory tpInnerNativeSplashFactory;

    /**
     * Both values go to InnerBaseMgr; loading later checks the inherited adUnitId and payload
     * fields.
     */
    public InnerSplashMgr(String sid, String adm) {
        super(sid, adm);
    }

    /**
     * Reports whether a mini-program launch request was sent. Jump type 5 uses the answer to
     * decide on the landing-page fallback.
     */
    public interface OnWxMiniprogramJumpStatus {
        void onSendFinish(boolean success);
    }

    /**
     * tpAdOptions is read without a null check. Call this before loadAd and getSplashView, since
     * both read isMute and needPayload.
     */
    @Override
    public void setAdOption(TPAdOptions tpAdOptions) {
        super.setAdOption(tpAdOptions);
        isMute = tpAdOptions.isMute();
        needPayload = tpAdOptions.isNeedPayload();
        isLandscape = tpAdOptions.isLandscape();
    }

    //加载广告
    @Override
    public void loadAd() {
        // Anything thrown while parsing, such as a malformed JSON payload, becomes failure 1005,
        // and no load events are sent for it.
        try {
            checkAndParsePayloadData();
        } catch (Exception e) {
            this.tpInnerAdListener.onAdLoadFailed(new AdError(1005, "payload parse error"));
        }
    }

    /**
     * The steps run in a fixed order: make sure a listener exists, check the inputs, parse the
     * payload, send the load-start event, then check the bid. Only a false result from
     * checkCNPayloadValid goes on to parseAdm.
     */
    protected void checkAndParsePayloadData() {
        // A default listener is installed so the failure calls below never hit a null listener.
        if (tpInnerAdListener == null) {
            tpInnerAdListener = new TPInnerAdListener();
        }
        if (adUnitId == null || adUnitId.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1000, "adUnitId is null"));
            return;
        }
        if (payload == null || payload.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            return;
        }
        Log.v("InnerSDK", "loadStart");
        InnerLog.v("InnerSDK", "payload:" + payload + " adUnitId:" + adUnitId);
        payloadInfo = JSON.parseObject(payload, TPPayloadInfo.class);
        // The event message is created before the null check on payloadInfo, so every parse
        // attempt that gets this far records a load start, including a parse that yields nothing.
        innerSendEventMessage = new InnerSendEventMessage(GlobalTradPlus.getInstance().getContext(), adUnitId, payloadInfo);
        innerSendEventMessage.sendLoadAdNetworkStart();
        if (payloadInfo == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill, payload is null"));
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return;
        }
        // A true result means the load has already ended, loaded or failed; false means a usable
        // bid was found that still needs its resources.
        if (!checkCNPayloadValid()) {
            parseAdm();
        }
    }

    /**
     * Returns true when it has finished the load itself and false when parseAdm should continue.
     * Only the first seat bid is used.
     */
    protected boolean checkCNPayloadValid() {
        try {
            List<TPPayloadInfo.SeatBid> seatbid = payloadInfo.getSeatbid();
            if (seatbid == null && seatbid.size() == 0) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            } else {
                // With a null list, the size call in the check above throws; an empty list throws
                // at get(0). Both cases end in the catch as failure 1001.
                bidInfo = seatbid.get(0).getBidcn();

                // With needPayload, the ad is reported as loaded without downloading media.
                // parseAdm is skipped, so trackingMacroMap is built here as parseAdm builds it.
                if (needPayload) {
                    trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
                    innerSendEventMessage.sendLoadAdNetworkEnd(1);
                    isReady = true;
                    sendWinNotification();
                    tpInnerAdListener.onAdLoaded();
                    setBidCn(bidInfo);
                    return true;
                }

                // Checked after the needPayload branch, so in payload-only mode a null BidCn is
                // still reported as loaded.
                if (bidInfo == null) {
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                    }
                    innerSendEventMessage.sendLoadAdNetworkEnd(12);
                    return true;
                }
                return false;
            }
        } catch (Throwable e) {
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            }
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return true;
        }
    }

    /**
     * Resources are handled first and the macro map is built afterwards. For image ads, onAdLoaded
     * therefore fires before trackingMacroMap exists; for video ads the download callback arrives
     * later.
     */
    public void parseAdm() {
        parseBidInfoResource();
        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
    }

    /**
     * The load-end event with 1 is sent before the ad is checked, so a missing ad or missing media
     * sends a second load end with 17.
     */
    protected void parseBidInfoResource() {
        try {
            innerSendEventMessage.sendLoadAdNetworkEnd(1);
            TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
            if (ad == null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，ad is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(17);
                return;
            }
            TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
            // A video object with no images still passes this check; if its URL is empty, it falls
            // to the image branch below.
            if (video == null && (ad.getImages() == null || ad.getImages().size() == 0)) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，video is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(17);
                return;
            }

            //if is image ad ,Do not need to download resources
            if (video != null && !TextUtils.isEmpty(video.getUrl())) {
                parseResource();
                // The win notice is sent as soon as the download starts, without waiting for it to
                // succeed.
                sendWinNotification();
            } else {
                isReady = true;
                sendWinNotification();
                tpInnerAdListener.onAdLoaded();
                // Hook for subclasses, run after an image ad has been reported loaded.
                loadDataEnd();
            }
        } catch (Throwable e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，adm parse error"));
            innerSendEventMessage.sendLoadAdNetworkEnd(17);
        }
    }

    /**
     * Kept separate so subclasses can change how the win notice is sent.
     */
    protected void sendWinNotification() {
        InnerTrackNotification.sendWinNotification(bidInfo);
    }

    /**
     * Polls every 200 ms on the TPTaskManager thread handler and switches to the main thread for
     * view work. If the layout is not visible, media is muted; if it is visible, the download view
     * is hidden. Nothing happens while the download view is marked open.
     */
    protected void checkVisible(final ViewGroup viewGroup) {
        if (isDestroy) {
            return;
        }

        TPTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("InnerSplashMgr", "isDestroy = " + isDestroy + " checkViewHasVisible(viewGroup) = " + checkViewHasVisible(viewGroup));
                // Checked again after the delay, because onDestroy may have run during the 200 ms.
                if (isDestroy) return;
                TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //下载弹窗存在时不做任何操作
                        if (!isShowDownloadView) {
                            if (!checkViewHasVisible(viewGroup)) {
                                if (tpInnerNativeSplashFactory != null) {
                                    tpInnerNativeSplashFactory.setMediaViewMute();
                                }
                            } else {
                                //这里需要判断下载弹窗是否已启动，存在的话隐藏
                                tpInnerNativeSplashFactory.hideDownloadView();
                            }
                        }
                    }
                });

                // Schedules the next check without waiting for the main-thread task, so the poll
                // goes on until isDestroy is set.
                checkVisible(viewGroup);

            }
        }, 200);
    }

    /**
     * startTime is taken before the download starts and passed with the end event, on both success
     * and failure.
     */
    protected void parseResource() {
        final long startTime = System.currentTimeMillis();
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendDownloadAdStart("5830");
        }
        AdxResourceManager.getInstance().load(bidInfo, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
                // isReady is set before onAdLoaded, so a listener that calls isReady() inside the
                // callback gets true.
                isReady = true;
                Log.v("InnerSDK", "download video success");
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoaded();
                }

                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840", 1, startTime);
                }

                // Hook for subclasses, run after the video download has succeeded.
                loadVideoDataEnd();
            }

            @Override
            public void onFailed(AdError error) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1006, "ad media source download fail"));
                }

                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840", 18, startTime);
                }
            }
        });
    }

    /**
     * viewGroup  下的所有的view
     */
    protected void getAllChildByViewGroup(ViewGroup parent, ArrayList<View> viewList) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                getAllChildByViewGroup((ViewGroup) child, viewList);
            }
            viewList.add(child);
        }
    }

    /**
     * view 是否可见,true可见
     */
    private boolean checkViewHasVisible(View view) {
        // isShown also fails when any ancestor is hidden or the view is detached.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            InnerLog.v("InnerSDK", "view is not visible");
            return false;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        if (viewWidth <= AD_MIN_VISIBLE_WIDTH || viewHeight <= AD_MIN_VISIBLE_HEIGHT) {
            return false;
        }

        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when the view is fully clipped or off screen.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return true;
    }

    /**
     * The show-start event is sent before the null check, so a null layout still closes its show
     * with end code 14.
     */
    @Override
    public void registerView(final ViewGroup adLayout, List<View> clickViewList,
                             TPPayloadInfo.SeatBid.BidCn bidCn, boolean isNeedJump) {
        // A load normally creates the event message; this fallback covers registerView being
        // called without it.
        if (innerSendEventMessage == null) {
            innerSendEventMessage = new InnerSendEventMessage(GlobalTradPlus.getInstance().getContext(), adUnitId, "", payloadInfo);
        }

        innerSendEventMessage.sendShowAdStart();

        if (adLayout == null) {
            Log.v("InnerSDK", "registerView adLayout is null");
            innerSendEventMessage.sendShowEndAd(14);
            return;
        }

        prepareView(adLayout);
    }

    @Override
    public TPPayloadInfo.SeatBid.BidCn getNativeAd() {
        return bidInfo;
    }

    /**
     * 开屏-获取开屏View
     */
    public View getSplashView() {
        countDownView = new CountDownView(GlobalTradPlus.getInstance().getContext(), tpInnerAdListener, innerSendEventMessage, payloadInfo);
        tpInnerNativeSplashFactory = new TPInnerNativeSplashFactory();
        ViewGroup viewGroup = tpInnerNativeSplashFactory.createNativeSplash(GlobalTradPlus.getInstance().getContext(),
                payloadInfo, isMute, new TPInnerNativeSplashFactory.OnActionListener() {
                    @Override
                    public void onDismiss() {
                        if (tpInnerAdListener != null) {
                            tpInnerAdListener.onAdClosed();
                        }
                        if (countDownView != null) {
                            countDownView.splashClick();
                        }
                    }

                    @Override
                    public void onJump(String data, int jump) {
                        int[] location = tpInnerNativeSplashFactory.getAdLayoutLocation();
                        setClickMacroMap(touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY, location);
                        setSwingMacroMap(flingX, flingY, flingZ);
                        InnerTrackNotification.sendClickNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
                        onJumpAction(data, jump);
                    }

                    @Override
                    public void onTouch(int x, int y, int action) {
                        if (action == MotionEvent.ACTION_UP) {
                            touchScreenUpX = x;
                            touchScreenUpY = y;
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            touchScreenDownX = x;
                            touchScreenDownY = y;
                        }
                    }

                    @Override
                    public void onFling(long maxAccX, long maxAccY, long maxAccZ) {
                        flingX = maxAccX;
                        flingY = maxAccY;
                        flingZ = maxAccZ;
                    }
                }, new ApkDownloadManager.OnDownloadStatusListener() {
                    @Override
                    public void onStart() {
                        InnerTrackNotification.sendDownloadStartNotification(bidInfo, trackingMacroMap);
                    }

                    @Override
                    public void onSuccess() {
                        InnerTrackNotification.sendDownloadEndNotification(bidInfo, trackingMacroMap);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
        // The factory layout, not the countdown wrapper, is registered, so the impression size and
        // visibility checks measure the ad layout itself.
        registerView(viewGroup, tpInnerNativeSplashFactory.getClickViews(), bidInfo, false);
        return countDownView.setRenderAdView(viewGroup);
    }

    /**
     * Only the first TPInnerMediaView in depth-first order gets the mute setting, video config and
     * player listener. An exception here is only logged, so visibility tracking still starts.
     */
    public void prepareView(ViewGroup adlayout) {
        Context context = adlayout.getContext();
        try {
            ArrayList<View> childs = new ArrayList<>();
            getAllChildByViewGroup(adlayout, childs);
            for (View child : childs) {
                // MediaView
                if (child instanceof TPInnerMediaView) {
                    this.tpInnerMediaView = (TPInnerMediaView) child;
                    tpInnerMediaView.setIsMute(isMute);//是否默认静音
                    tpInnerMediaView.setVideoConfig(bidInfo);
                    tpInnerMediaView.setOnPlayerListener(onPlayerListener);
                    break;
                }
            }
        } catch (Exception e) {
            Log.v("InnerSDK", "register view click exception:" + e);
        }

        //show
        visibilityTracker(adlayout);
    }

    /**
     * Attaches a one-shot global layout listener. If the observer is no longer alive, no listener
     * is added and this call fires no impression.
     */
    private void visibilityTracker(final ViewGroup viewGroup) {
        final ViewTreeObserver viewTreeObserver = viewGroup.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            return;
        }

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewTreeObserver.isAlive()) {
                    // The listener removes itself on its first layout pass so that later layouts
                    // do not repeat the impression.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                Log.i("InnerSDK", "mIsShowing = " + mIsShowing);
                if (mIsShowing) return;
                mIsShowing = true;
                // The layout's size at its first layout pass becomes the impression's width and
                // height macros.
                long currentRawWidth = viewGroup.getWidth();
                long currentRawHeight = viewGroup.getHeight();
                setImpressionMacroMap(currentRawWidth, currentRawHeight);
                onImpression();
                // The visibility poll starts only after the impression, so muting and hiding the
                // download view begin once the ad has been shown.
                checkVisible(viewGroup);
            }
        });

    }

    /**
     * Sends show end 1, then the impression notice with the current macros, then the listener
     * call.
     */
    protected void onImpression() {
        innerSendEventMessage.sendShowEndAd(1);
        InnerTrackNotification.sendImpressionNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
        Log.i("InnerSDK", "onShown");
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdImpression();
        }
    }

    /**
     * Returns false right away when there is no context, before any click event. Otherwise it
     * sends click start and onAdClicked, then acts on jumpType. Unlisted types do nothing but
     * still reach splashClick. Anything thrown turns the click-end code from 1 to 32.
     */
    protected boolean onJumpAction(String url, int jumpType) {
        final Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) return false;
        boolean success = true;
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdStart();
        }
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClicked();
        }
        try {
            switch (jumpType) {
                // Opens the URL as a web page, then reports the ad closed.
                case 2:
                    startHtmlActivity(context, url);
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
                // Does not close the ad: the countdown waits while the download view is open, and
                // the visibility poll stops acting.
                case 3://second landing
                    //暂停倒计时
                    countDownView.pause();
                    tpInnerNativeSplashFactory.showDownloadView();
                    isShowDownloadView = true;
                    break;
                // If the deep link fails or is empty, the bid's landing page is opened when it has
                // one; the ad is reported closed either way.
                case 4:
                    if (!openDeepLink(context, url)) {
                        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                        if (action != null) {
                            String landingPage = action.getLandingpage_url();
                            if (!TextUtils.isEmpty(landingPage)) {
                                startHtmlActivity(context, landingPage);
                            }
                        }
                    }
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
                // Closing happens inside the callback, which may come after onJumpAction has
                // returned. The landing page is the fallback when the request was not sent.
                case 5:
                    startWxMiniProgram(context, new OnWxMiniprogramJumpStatus() {
                        @Override
                        public void onSendFinish(boolean sent) {
                            if (!sent) {
                                TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                                if (action != null) {
                                    String landingPage = action.getLandingpage_url();
                                    if (!TextUtils.isEmpty(landingPage)) {
                                        startHtmlActivity(context, landingPage);
                                    }
                                }
                            }

                            if (tpInnerAdListener != null) {
                                tpInnerAdListener.onAdClosed();
                            }
                        }
                    });
                    break;
                case 6:
                    startScheme(context, url);
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
            }
            // Runs for every jump type, including the download view and unlisted types.
            if (countDownView != null) {
                countDownView.splashClick();
            }
        } catch (Throwable e) {
            InnerLog.v("InnerSDK", "onJumpAction:" + e.getMessage());
            success = false;
        }

        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdEnd(success ? 1 : 32);
        }
        return success;
    }

    /**
     * The start notice is sent even for an empty link. Success means startActivity returned
     * without throwing; an empty link gives false, which makes jump type 4 fall back to the
     * landing page.
     */
    protected boolean openDeepLink(Context context, String deepLink) {
        InnerTrackNotification.sendDeeplinkStartNotification(bidInfo, trackingMacroMap);
        boolean success = false;
        try {
            if(!TextUtils.isEmpty(deepLink)) {
                Uri uri = Uri.parse(deepLink);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                success = true;
            }
        } catch (Throwable e) {
            LogUtil.ownShow(e.getMessage());
        }
        if (success) {
            InnerTrackNotification.sendDeeplinkSuccessNotification(bidInfo, trackingMacroMap);
        }
        return success;
    }

    /**
     * Each early exit and each thrown error call onSendFinish(false), so the caller's fallback and
     * close always run. A launch needs a configured app id and an action with both the
     * mini-program id and the path.
     */
    protected void startWxMiniProgram(final Context context, final OnWxMiniprogramJumpStatus jumpStatus) {
        String appId = GlobalTradPlus.getInstance().getWxAppId();
        if (TextUtils.isEmpty(appId)) {
            if (jumpStatus != null) {
                jumpStatus.onSendFinish(false);
            }
            return;
        }
        try {
            final TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();

            if (action == null) {
                if (jumpStatus != null) {
                    jumpStatus.onSendFinish(false);
                }
                return;
            }

            String miniProgramId = action.getWxoid();
            String miniProgramPath = action.getWxp();
            if (TextUtils.isEmpty(miniProgramId) || TextUtils.isEmpty(miniProgramPath)) {
                if (jumpStatus != null) {
                    jumpStatus.onSendFinish(false);
                }
                return;
            }
            // The start notice is sent only after the ids have been checked.
            InnerTrackNotification.sendMiniStartNotification(bidInfo, trackingMacroMap);

            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniProgramId;
            req.path = miniProgramPath;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req, new SendReqCallback() {
                @Override
                public void onSendFinish(boolean sent) {
                    if (jumpStatus != null) {
                        jumpStatus.onSendFinish(sent);
                    }
                }
            });

            // Sent as soon as sendReq returns, before its callback has said whether the request
            // was sent.
            InnerTrackNotification.sendMiniSuccessNotification(bidInfo, trackingMacroMap);
        } catch (Throwable e) {
            e.printStackTrace();
            if (jumpStatus != null) {
                jumpStatus.onSendFinish(false);
            }
        }
    }

    /**
     * InnerSdk.isJumpWebViewOutSide chooses between an external browsable view intent and
     * InnerWebViewActivity with the URL and payload as extras. NEW_TASK lets startActivity work
     * from a non-Activity context. Errors are not caught here but reach onJumpAction's catch.
     */
    protected void startHtmlActivity(final Context context, String url) {
        Intent intent;
        if (InnerSdk.isJumpWebViewOutSide()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(context, InnerWebViewActivity.class);
            intent.putExtra("inner_adx_url", url);
            intent.putExtra("inner_adx_tp", payloadInfo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void startScheme(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            // When no activity handles the URI, nothing is started and no error is raised, so
            // onJumpAction still reports the click as a success.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // trackingUrl宏处理
    protected void setImpressionMacroMap(long currentRawWidth, long currentRawHeight) {
        trackingMacroMap.put("__WIDTH__", currentRawWidth);
        trackingMacroMap.put("__HEIGHT__", currentRawHeight);

        long timeStamp = System.currentTimeMillis();
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        long accurateTimeStamp = timeStamp / 1000;
        trackingMacroMap.put("__TIMESTAMP_S__", accurateTimeStamp);
    }

    /**
     * Only click types 1 and 3 record touch macros, and only when the location has at least x and
     * y. Relative values subtract the layout origin: a down at (300, 900) with origin (0, 200)
     * gives __DOWN_X__ 300 and __DOWN_Y__ 700.
     */
    protected void setClickMacroMap(long newDownX, long newDownY, long newUpX, long newUpY, int[] subViewsLocation) {

        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null || ext.getCn_splash_config() == null) {
            return;
        }
        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType != 1 && clickType != 3) {//点击的区域限制
            return;
        }

        if (subViewsLocation == null || subViewsLocation.length < 2) {
            return;
        }

        trackingMacroMap.put("__CLIENT_DOWN_X__", newDownX);
        trackingMacroMap.put("__CLIENT_DOWN_Y__", newDownY);
        trackingMacroMap.put("__CLIENT_UP_X__", newUpX);
        trackingMacroMap.put("__CLIENT_UP_Y__", newUpY);


        long view_x_location = subViewsLocation[0];
        long view_y_location = subViewsLocation[1];
        // ad view 相对坐标
        long newDownX_view = newDownX - view_x_location;
        long newDownY_view = newDownY - view_y_location;
        trackingMacroMap.put("__DOWN_X__", newDownX_view);
        trackingMacroMap.put("__DOWN_Y__", newDownY_view);
        long newUpX_view = newUpX - view_x_location;
        long newUpY_view = newUpY - view_y_location;
        trackingMacroMap.put("__UP_X__", newUpX_view);
        trackingMacroMap.put("__UP_Y__", newUpY_view);

        long timeStamp = System.currentTimeMillis();
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        long accurateTimeStamp = timeStamp / 1000;
        trackingMacroMap.put("__TIMESTAMP_S__", accurateTimeStamp);
    }

    // ad view 相对加速
    protected void setSwingMacroMap(long maxAccX, long maxAccY, long maxAccZ) {

        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null || ext.getCn_splash_config() == null) {
            return;
        }

        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType != 2) {//点击的区域限制
            return;
        }

        long timeStamp = System.currentTimeMillis();
        trackingMacroMap.put("__X_MAX_ACC__", maxAccX);
        trackingMacroMap.put("__Y_MAX_ACC__", maxAccY);
        trackingMacroMap.put("__Z_MAX_ACC__", maxAccZ);
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        long accurateTimeStamp = timeStamp / 1000;
        trackingMacroMap.put("__TIMESTAMP_S__", accurateTimeStamp);
    }

    /**
     * Progress is dropped until a bid has been read.
     */
    private void sendVideoPlayProgressTrack(int progress) {
        if (bidInfo == null) {
            return;
        }
        InnerMediaNotificationUtils.getInstance().sendProgressNotification(progress, bidInfo);
    }

    /**
     * 广告位是否已经加载广告
     */
    public boolean isReady() {
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendAdNetworkIsReady(1, isReady);
        }

        return isReady;
    }

    /**
     * 数据加载已完成
     */
    protected void loadDataEnd() {

    }

    /**
     * Empty here; subclasses can override it to react when the video download has succeeded.
     */
    protected void loadVideoDataEnd() {

    }

    /**
     * The poll stops at its next run, within 200 ms, and the factory is destroyed; the other
     * fields keep their values.
     */
    public void onDestroy() {
        isDestroy = true;
        if (tpInnerNativeSplashFactory != null) {
            tpInnerNativeSplashFactory.onDestroy();
        }
    }
}
