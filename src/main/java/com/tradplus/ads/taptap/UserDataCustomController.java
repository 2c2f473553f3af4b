package com.tradplus.ads.taptap;

import com.tapsdk.tapad.TapAdCustomController;

/**
 * Default controller TapTapInitManager hands to TapAdSdk: the user's privacy consent and the oaid.
 */
public class UserDataCustomController extends TapAdCustomController {
    private final boolean privacyUserAgree;
    private final String oaid;

    public UserDataCustomController(boolean privacyUserAgree, String oaid) {
        this.privacyUserAgree = privacyUserAgree;
        this.oaid = oaid;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return privacyUserAgree;
    }

    @Override
    public String getDevOaid() {
        return oaid;
    }
}
