package com.tp.adx.open;

public class InnerSdk {
    // true: landing pages open in the outside browser instead of the in-app web view.
    private static volatile boolean jumpWebViewOutSide;

    public static boolean isJumpWebViewOutSide() {
        return jumpWebViewOutSide;
    }

    public static void setJumpWebViewOutSide(boolean outSide) {
        jumpWebViewOutSide = outSide;
    }
}
