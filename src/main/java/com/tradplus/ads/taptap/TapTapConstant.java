/*
 * Keys looked up in the server and local extras maps when TapTapInitManager sets the SDK client id
 * and OAID.
 */
package com.tradplus.ads.taptap;

public class TapTapConstant {

    public static final String OAID = "oaid";

    //初始化可不传,也可传自己获取的clientId
    public static final String TAPClIENTID = "tapClientId";

    //这两参数为可选参数
    public static final String TAP_OAID = "tap_oaid";

    public static final String TAP_ClIENTID = "tap_clientId";

    public static final String TAP_NATIVE_CTA = "tap_native_cta";
}
