/*
 * Process-wide holder for a single Bitmap, letting one screen leave an image for another.
 * setBitmap replaces the reference without recycling the old bitmap. clearBitmap recycles and
 * drops it, so nothing may draw that bitmap afterwards.
 */
package com.telridex.tjxapp.utils;

import android.graphics.Bitmap;

public class BitmapCacheUtils {
    private static BitmapCacheUtils mInstance;
    private Bitmap bitmap;

    public static BitmapCacheUtils getInstance() {
        if (mInstance == null) {
            synchronized (BitmapCacheUtils.class) {
                if (mInstance == null) mInstance = new BitmapCacheUtils();
            }
        }
        return mInstance;
    }

    private BitmapCacheUtils() {
    }

    public BitmapCacheUtils setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BitmapCacheUtils clearBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
