// Stands in for the Umeng share SDK's image (com.umeng.socialize).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/** QUALITY: sent as a JPEG of quality 80; SCALE (the default): as a PNG. */
public class UMImage {

    public enum CompressStyle {SCALE, QUALITY}

    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getMimeType() {
        return compressStyle == CompressStyle.QUALITY ? "image/jpeg" : "image/png";
    }

    public void writeTo(OutputStream out) throws IOException {
        boolean jpeg = compressStyle == CompressStyle.QUALITY;
        if (!bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpeg ? 80 : 100, out)) {
            throw new IOException("bitmap not written");
        }
    }
}
