// Stand-in for the mediation host's global state: the Application, the current Activity, the user's
// privacy consent and the messenger app id, all set by the host (here, the example or a test).
package com.tradplus.ads.base;

import android.app.Activity;
import android.content.Context;

public class GlobalTradPlus {
    private static final GlobalTradPlus sInstance = new GlobalTradPlus();

    private Context context;
    private Activity activity;
    private boolean privacyUserAgree;
    private String wxAppId;

    public static GlobalTradPlus getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isPrivacyUserAgree() {
        return privacyUserAgree;
    }

    public void setPrivacyUserAgree(boolean privacyUserAgree) {
        this.privacyUserAgree = privacyUserAgree;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }
}
