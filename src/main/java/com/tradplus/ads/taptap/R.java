package com.tradplus.ads.taptap;

public final class R {
private R() {}
}
