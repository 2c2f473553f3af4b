// Stand-in for the mediation host's hashing helper: SHA-256 of a string as lowercase hex.
package com.tradplus.ads.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CMData {
    public static String getS256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
