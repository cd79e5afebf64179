// Stands in for the Umeng share SDK's share action (com.umeng.socialize): the image goes out through the platform's share intent.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The image is written under cache/umshare/ and offered through the FileProvider "<package>.umshare" (see the
 * manifest). onResult means it was handed to the chosen app; what that app does with it is not reported back.
 */
public class ShareAction {

    private final Activity activity;
    private UMImage image;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    /** The apps offered are those on the device that take an image; the list is not narrowed. */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Shows the system's chooser of apps to share to. */
    public void open() {
        send(null);
    }

    /** Shares straight to the set platform's app; onError when it is not installed. */
    public void share() {
        send(platform);
    }

    private void send(SHARE_MEDIA to) {
        if (callback != null) callback.onStart(to);
        try {
            File dir = new File(activity.getCacheDir(), "umshare");
            File file = new File(dir, "share." + (image.getMimeType().endsWith("png") ? "png" : "jpg"));
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                image.writeTo(out);
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".umshare", file);
            Intent intent = new Intent(Intent.ACTION_SEND).setType(image.getMimeType())
                    .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (to != null) intent.setPackage(to.packageName);
            if (to != null && to.className != null) intent.setClassName(to.packageName, to.className);
            activity.startActivity(to != null ? intent : Intent.createChooser(intent, "分享到"));
        } catch (Exception e) {
            if (callback != null) callback.onError(to, e);
            return;
        }
        if (callback != null) callback.onResult(to);
    }
}
