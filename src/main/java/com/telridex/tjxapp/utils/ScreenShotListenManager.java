/*
 * Watches the internal and external image MediaStore tables and, on any change, reads the newest
 * image row. If that image was added since startListen() and its lowercased path contains a
 * screenshot keyword, the listener gets the path. Call setListener and startListen, then
 * stopListen to unregister both observers. Observers run on the main thread, and mLastPath keeps
 * one screenshot from being reported twice.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Detects screenshots by watching MediaStore for new images whose path names a screenshot, taken
 * after startListen().
 */
public class ScreenShotListenManager {
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap"};
    /**
     * Column order matters: handleMediaChange reads index 0 as the path and index 1 as the time
     * added.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private ContentObserver mInternalObserver, mExternalObserver;
    private long mStartTime;
    /**
     * Path of the last reported screenshot, so repeated change signals for the same newest image
     * report it only once.
     */
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // Images added before this moment are ignored, so screenshots already on the device don't
        // fire.
        mStartTime = System.currentTimeMillis();
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Passing true also delivers changes to rows under the URI, such as a single new image.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
    }

    private void handleMediaChange(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // DATE_ADDED is in seconds; multiplying by 1000 makes it comparable with
            // currentTimeMillis.
            long dateAdded = cursor.getLong(1) * 1000;
            // The one-second slack absorbs the rounding to seconds. Started at 1,000,500 ms, an
            // image added at second 1,000 gives 1,000,000, which is not below 999,500 and so
            // passes.
            if (path == null || dateAdded < mStartTime - 1000 || path.equals(mLastPath)) {
                return;
            }
            String lower = path.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    mLastPath = path;
                    if (mListener != null) {
                        mListener.onShot(path);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Query or cursor failures are printed and dropped, so an observer callback never
            // throws.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mUri;

        MediaObserver(Uri uri) {
            // Passing the main-looper handler makes onChange, and so the listener, run on the main
            // thread.
            super(mHandler);
            mUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            handleMediaChange(mUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
