// Stand-in for the mediation host's error type that adapters report.
package com.tradplus.ads.base.common;

/**
 * Only the code given to the constructor is required; toString prints "null" for a code or message
 * that was never set.
 */
public class TPError {
    private final String tpErrorCode;
    private String errorCode;
    private String errorMsg;

    public TPError(String tpErrorCode) {
        this.tpErrorCode = tpErrorCode;
    }

    public String getTpErrorCode() {
        return tpErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return tpErrorCode + " (" + errorCode + ": " + errorMsg + ")";
    }
}
