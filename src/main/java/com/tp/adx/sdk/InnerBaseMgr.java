/*
 * Base for one ad format's manager. The constructor fixes the ad unit id (sid) and the payload
 * (adm). The listener, options and bid are set afterwards through the setters. Each subclass loads
 * the ad with loadAd, binds click views with registerView and hands back its parsed bid through
 * getNativeAd.
 */
package com.tp.adx.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPPayloadInfo;

import java.util.List;

public abstract class InnerBaseMgr {
    protected String adUnitId;
    protected String payload;
    protected TPInnerAdListener tpInnerAdListener;
    protected TPAdOptions tpAdOptions;
    /**
     * Null until setBidCn runs.
     */
    protected TPPayloadInfo.SeatBid.BidCn bidCn;

    public InnerBaseMgr(String sid, String adm) {
        this.adUnitId = sid;
        this.payload = adm;
    }

    public void setAdListener(TPInnerAdListener listener) {
        this.tpInnerAdListener = listener;
    }

    public void setAdOption(TPAdOptions tpAdOptions) {
        this.tpAdOptions = tpAdOptions;
    }

    public void setBidCn(TPPayloadInfo.SeatBid.BidCn bidCn) {
        this.bidCn = bidCn;
    }

    public abstract void loadAd();

    public abstract void registerView(ViewGroup adLayout, List<View> clickViewList,
                                      TPPayloadInfo.SeatBid.BidCn bidCn, boolean isNeedJump);

    public abstract TPPayloadInfo.SeatBid.BidCn getNativeAd();
}
