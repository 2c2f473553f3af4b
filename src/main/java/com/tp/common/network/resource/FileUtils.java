/*
 * Picks a directory for downloaded resources and builds per-URL file paths inside it.
 * getSaveDirectory tries up to three locations in turn: the app-specific external files dir on API
 * 18+, a package-named folder on shared external storage when write permission is granted and more
 * than 100 MiB is free, and finally the app's internal files dir. Each external candidate is first
 * checked by getRandomFileDir. getResourcePath appends a name derived from the URL by
 * CMData.getS256 to the chosen directory.
 */
package com.tp.common.network.resource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.util.CMData;

import java.io.File;
import java.util.UUID;

public class FileUtils {
    public static String RESOURCE_HEAD = "tradplus";
    private static final String APK_DOWNLOAD_DIR = RESOURCE_HEAD + "_crosspromotion_download";

    /**
     * Get save directory
     */
    public static String getSaveDirectory() {

        File fileDirectory = null;
        // Without a context no candidate can be resolved, so the caller gets null, and
        // getResourcePath passes that null on.
        if (getAppContext() == null) {
            return null;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                // This can return null when external storage is unavailable; any throwable is
                // swallowed so the later fallbacks still run.
                File sdCard = getAppContext().getExternalFilesDir(null);
                if (sdCard != null) {
                    fileDirectory = getRandomFileDir(sdCard);
                    if (fileDirectory != null) {
                        // The probe ran on the parent, so this subfolder is only named here, not
                        // created.
                        fileDirectory = new File(fileDirectory, APK_DOWNLOAD_DIR);
                    }
                }
            } catch (Throwable e) {

            }
        }


        if (fileDirectory == null && hasPermission()) {
            String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + APK_DOWNLOAD_DIR + File.separator + getAppContext().getPackageName();
            fileDirectory = getRandomFileDir(new File(dir));
            // Free space is measured on the whole external storage, not on this folder, and a
            // directory that passed the probe is still dropped when space is short.
            if (!hasEnoughSpace()) {
                fileDirectory = null;
            }
        }

        if (fileDirectory == null) {
            // Last resort: this path is neither probed nor created, so the method returns non-null
            // whenever a context exists.
            String dir = getAppContext().getFilesDir().getAbsoluteFile() + File.separator + APK_DOWNLOAD_DIR;
            Log.i("servicedownload", "getSaveDirectory: " + dir);
            fileDirectory = new File(dir);
        }
        return fileDirectory.getAbsolutePath();
    }

    /**
     * Checks that subdirectories can be created under the given directory by creating
     * and removing a randomly named one; returns the given directory or null.
     */
    private static File getRandomFileDir(File file) {
        // A random name avoids reusing an existing folder; mkdirs returns true only if it actually
        // created the directory, which proves the parent is writable.
        File probeDir = new File(file, "" + UUID.randomUUID());
        if (probeDir.exists()) {
            probeDir.delete();
        }

        if (probeDir.mkdirs()) {
            probeDir.delete();
            return file.getAbsoluteFile();
        }
        return null;
    }

    /**
     * Check if there is enough space
     */
    private static boolean hasEnoughSpace() {
        long externalMemory = getAvailableExternalMemorySize();
        // Strictly greater: 25,600 free blocks of 4,096 bytes give exactly 104,857,600 bytes,
        // which fails the check.
        return (externalMemory > 100 * 1024 * 1024);
    }

    /**
     * Get available SD card size
     *
     * @return size
     */
    private static long getAvailableExternalMemorySize() {
        if (hasSDCard()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                // Both values are widened to long before multiplying, so large volumes don't
                // overflow int.
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            } catch (Exception ex) {
                // After an exception, control falls through to return 0, which makes
                // hasEnoughSpace false.
                ex.printStackTrace();
            } catch (Error e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Get available ROM capacity
     *
     * @return size
     */
    private static long getAvailableInternalMemorySize() {
        try {
            // Same block arithmetic as the external size, but on the data partition; any failure
            // yields 0.
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            return 0;
        }
        return 0;
    }

    public static String getResourceName(String url) {
        return CMData.getS256(url);
    }

    public static String getResourcePath(String url) {
        String path = getSaveDirectory();
        return (path != null ? path + File.separator + getResourceName(url) : null);
    }

    private static Context getAppContext() {
        try {
            // Any exception from the singleton lookup becomes a null context, which every caller
            // treats as "no location available".
            return GlobalTradPlus.getInstance().getContext();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Check if SDCard is mounted
     */
    private static boolean hasSDCard() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Check if permission to write to SDCard
     */
    private static boolean hasPermission() {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        // Starts as denied, so a failing permission lookup counts as no permission.
        int permission = PackageManager.PERMISSION_DENIED;
        try {
            permission = context.getPackageManager().checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (permission == PackageManager.PERMISSION_GRANTED);
    }
}
