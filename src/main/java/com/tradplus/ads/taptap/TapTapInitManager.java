/*
 * Process-wide singleton that sets up the TapTap ad SDK for every adapter. initSDK first validates
 * the server extras and fails the caller if a field is missing. If isInited reports the app id and
 * key pair done, it answers success at once. It also stops when hasInit returns true. Otherwise it
 * builds a TapAdConfig with the media fields, an optional client id, a debug flag and a custom
 * controller, calls TapAdSdk.init and reports success through sendResult. A controller set through
 * setTTCustomController replaces the default one built from the privacy flag and OAID.
 */
package com.tradplus.ads.taptap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdSdk;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.util.TestDeviceUtil;

import java.util.Map;

public class TapTapInitManager extends TPInitMediation {
    private static final String TAG = "TapTapInitManager";

    private static TapTapInitManager sInstance;

    /**
     * These four fields come from the latest serverExtras passed to initSDK. The singleton
     * overwrites them on each call.
     */
    private long mAppId;
    private String mAppKey;
    private String mAppName;
    private String mAppChannel;

    /**
     * Optional controller from setTTCustomController. While it is null, initSDK builds a
     * UserDataCustomController instead.
     */
    private TapAdCustomController tapAdCustomController;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized TapTapInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new TapTapInitManager();
        }
        return sInstance;
    }

    /**
     * Returns true only when appId, AppKey, appName and channelName are all non-empty. The later
     * fields are assigned before the check, so a failing call still overwrites them. A non-numeric
     * appId makes Long.parseLong throw NumberFormatException.
     */
    private boolean availableParams(Map<String, String> serverExtras) {
        String appIdStr = serverExtras.get("appId");
        if (TextUtils.isEmpty(appIdStr)) {
            return false;
        }

        mAppKey = serverExtras.get("AppKey");
        mAppName = serverExtras.get("appName");
        mAppChannel = serverExtras.get("channelName");

        mAppId = Long.parseLong(appIdStr);

        return !TextUtils.isEmpty(mAppKey)&&!TextUtils.isEmpty(mAppName)&&!TextUtils.isEmpty(mAppChannel);
    }

    @Override
    public void initSDK(final Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, final InitCallback listener) {
        boolean hasParams = availableParams(serverExtras);
        if (!hasParams) {
            // No init key applies here, so only this caller is told.
            listener.onFailed("", "Empty AppId @初始化sdk所需参数为null");
            return;
        }

        // The key joins the long id and the key string, for example appId 123 and AppKey "abc"
        // give "123abc".
        if (isInited(mAppId+ mAppKey)) {
            listener.onSuccess();
            return;
        }

        // The listener goes to hasInit under the same key, and this call stops when hasInit
        // returns true.
        if (hasInit(mAppId+ mAppKey,listener)) {
            return;
        }

        //初始化配置
        final TapAdConfig.Builder builder = new TapAdConfig.Builder();
        builder.withMediaId(mAppId)
                .withMediaName(mAppName)
                .withMediaKey(mAppKey)
                .withMediaVersion("1")
                .withGameChannel(mAppChannel)
                .withAggregationChannel("tradplus");


        //初始化可不传,也可传自己获取的clientId
        String clientId = null;
        // serverExtras "tapClientId" takes precedence over localExtras "tap_clientId". A
        // non-String local value is caught and leaves clientId null.
        if (serverExtras.containsKey(TapTapConstant.TAPClIENTID)){
            clientId = serverExtras.get(TapTapConstant.TAPClIENTID);
        } else if(localExtras.containsKey(TapTapConstant.TAP_ClIENTID)){
            try {
                clientId =(String) localExtras.get(TapTapConstant.TAP_ClIENTID);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // An empty client id counts as absent and is not passed to the builder.
        if(!TextUtils.isEmpty(clientId)) {
            builder.withTapClientId(clientId);
            Log.i(TAG, "tapClientId: " + clientId);
        }

        //这两参数为可选参数
        String oaid = null;
        // tap_oaid wins over oaid. An empty value ends up as null in tapOaid.
        if(localExtras.containsKey(TapTapConstant.TAP_OAID)) {
            oaid = (String) localExtras.get(TapTapConstant.TAP_OAID);
        }else if(localExtras.containsKey(TapTapConstant.OAID)){
            oaid = (String) localExtras.get(TapTapConstant.OAID);
        }
        String tapOaid = null;
        if(!TextUtils.isEmpty(oaid)) {
            tapOaid = oaid;
        }
        Log.i(TAG, "tapOaid: " + tapOaid);

        builder.enableDebug(TestDeviceUtil.getInstance().isNeedTestDevice());

        boolean privacyUserAgree = GlobalTradPlus.getInstance().isPrivacyUserAgree();
        Log.i(TAG, "tapAdCustomController == null ? "+(tapAdCustomController == null)+"，privacyUserAgree :" + privacyUserAgree);
        // The privacy flag and OAID reach the SDK only through the default controller. A
        // controller set with setTTCustomController is used as it is.
        builder.withCustomController(tapAdCustomController == null?new UserDataCustomController(privacyUserAgree,tapOaid):getCustomController());

        //初始化sdk
        TapAdSdk.init(context, builder.build());
        Log.i(TAG, "onInitialized: ");

        // Success is reported as soon as TapAdSdk.init returns, under the same key that isInited
        // and hasInit use.
        sendResult(mAppId + mAppKey, true);
    }

    @Override
    public String getNetworkVersionCode() {
        return "3.16.3.18";
    }

    @Override
    public String getNetworkVersionName() {
        return "TapTap";
    }

    @Override
    public void suportGDPR(Context context, Map<String, Object> localExtras) {

    }

    /**
     * Affects only inits that run after it, because initSDK reads the field while building the
     * config.
     */
    public void setTTCustomController(TapAdCustomController tapAdCustomController) {
        this.tapAdCustomController = tapAdCustomController;
    }

    public TapAdCustomController getCustomController() {
        return tapAdCustomController;
    }
}
