/*
 * Holds display options that a host passes to an ad, as the splash example does before loading.
 */
package com.tp.adx.open;

public class TPAdOptions {
    /**
     * Starts muted; the other two flags start false.
     */
    private boolean mute = true;
    private boolean needPayload;
    private boolean landscape;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isNeedPayload() {
        return needPayload;
    }

    public void setNeedPayload(boolean needPayload) {
        this.needPayload = needPayload;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
