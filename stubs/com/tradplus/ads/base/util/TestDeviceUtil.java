// Stand-in for the mediation host's test-device switch: off unless the host turns it on.
package com.tradplus.ads.base.util;

public class TestDeviceUtil {
    private static final TestDeviceUtil sInstance = new TestDeviceUtil();

    private boolean needTestDevice;

    public static TestDeviceUtil getInstance() {
        return sInstance;
    }

    public boolean isNeedTestDevice() {
        return needTestDevice;
    }

    public void setNeedTestDevice(boolean needTestDevice) {
        this.needTestDevice = needTestDevice;
    }
}
