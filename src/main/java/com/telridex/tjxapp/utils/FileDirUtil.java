/*
 * Process-wide singleton that returns the app's cache and files directories. It prefers the
 * external app-specific ones when storage is mounted and falls back to internal storage otherwise.
 * setContext must be called before any directory method, since each one reads the stored context.
 * Missing directories are created, while the create methods only build File paths inside them.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileDirUtil {
    private static FileDirUtil mInstance = null;

    private Context mContext;

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner one stops two threads from both creating it.
     */
    public static FileDirUtil getInstance() {
        if (null == mInstance) {
            synchronized (FileDirUtil.class) {
                if (null == mInstance) {
                    mInstance = new FileDirUtil();
                }
            }
        }

        return mInstance;
    }

    public void setContext(Context context) {
        // Keeps the application context, so the long-lived singleton holds no shorter-lived
        // component.
        mContext = context.getApplicationContext();
    }

    public boolean sdcardExist() {
        // Only MEDIA_MOUNTED counts, so read-only or removed media use internal storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public File getCacheDir() {
        File cacheDir = null;
        if (sdcardExist()) {
            cacheDir = mContext.getExternalCacheDir();
        } else {
            cacheDir = mContext.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public File createCacheFile(String filename) {
        // Only builds the path; nothing is created on disk.
        return new File(getCacheDir(), filename);
    }

    public File getFilesDir() {
        File filesDir = null;
        if (sdcardExist()) {
            filesDir = mContext.getExternalFilesDir(null);
        } else {
            filesDir = mContext.getFilesDir();
        }

        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    public File createFilesFile(String filename) {
        return new File(getFilesDir(), filename);
    }
}
