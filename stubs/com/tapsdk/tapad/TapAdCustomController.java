// Stand-in for the ad network SDK's custom controller: what the SDK may use of the user's device.
package com.tapsdk.tapad;

public abstract class TapAdCustomController {
    /** Whether the SDK may read the phone state (the user's consent). */
    public boolean isCanUsePhoneState() {
        return true;
    }

    /** An oaid the app has already got, or null. */
    public String getDevOaid() {
        return null;
    }
}
