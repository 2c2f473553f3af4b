package com.tp.common.network;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.common.network.resource.AdxLoader;
import com.tp.common.network.resource.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a bid's media into the resource cache, one file per URL at FileUtils.getResourcePath.
 */
public class AdxResourceManager {
    // How long one load may take before it fails with 1003, in milliseconds.
    private static final int LOAD_TIMEOUT = 30 * 1000;
    private static final AdxResourceManager INSTANCE = new AdxResourceManager();

    public static AdxResourceManager getInstance() {
        return INSTANCE;
    }

    public void load(TPPayloadInfo.SeatBid.BidCn bidCn, AdxLoader.AdxLoaderListener listener) {
        new AdxLoader(LOAD_TIMEOUT).load(bidCn, listener);
    }

    /**
     * Writes to a temp file and renames it into place, so a half-written file never counts as
     * cached. Returns false on any failure.
     */
    public boolean writeToDiskLruCache(String url, InputStream inputStream) {
        String path = FileUtils.getResourcePath(url);
        if (path == null || inputStream == null) {
            return false;
        }
        File file = new File(path);
        File temp = null;
        try {
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            temp = File.createTempFile(file.getName(), ".tmp", dir);
            try (OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (temp.renameTo(file)) {
                return true;
            }
        } catch (Exception ignored) {
            // reported as false below
        }
        if (temp != null) {
            temp.delete();
        }
        return false;
    }
}
