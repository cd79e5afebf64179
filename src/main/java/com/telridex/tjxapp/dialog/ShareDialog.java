/*
 * Previews a screenshot full screen and, when one of three platform buttons is tapped, shares it
 * through the Umeng ShareAction. Before sharing, it renders the screenshot together with a QR code
 * into one bitmap. The rendering runs on a worker thread, where the Glide loads block until done.
 * Results return to the main thread through mHandler. The image comes from either mBitmap or the
 * file at mImagePath, depending on the constructor used, and the Context must be an Activity for
 * the share action.
 */
package com.telridex.tjxapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.utils.ImageUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Shows the screenshot at mImagePath (or the bitmap given) full screen. The three buttons share a
 * composed image of screenshot and QR code to the chosen platform.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as given because onClick casts it to Activity for ShareAction and also uses it for
     * inflating views and for Glide.
     */
    private final Context mContext;
    private String mImagePath;
    private Bitmap mBitmap;

    /**
     * On its own this sets no image. The other two constructors add mBitmap or mImagePath, and
     * onCreate and onClick need one of them.
     */
    public ShareDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
    }

    public ShareDialog(@NonNull Context context, String imagePath) {
        this(context);
        mImagePath = imagePath;
    }

    public ShareDialog(@NonNull Context context, Bitmap bitmap) {
        this(context);
        mBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.pengyouquan).setOnClickListener(this);
        ImageView screenView = findViewById(R.id.screen);
        // A supplied bitmap takes precedence, and the path is read only when no bitmap was given.
        if (mBitmap != null) {
            screenView.setImageBitmap(mBitmap);
        } else {
            ImageUtils.loadImage(mContext, new File(mImagePath), screenView);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Created on the thread that builds the dialog, so posts from the worker thread run there.
     */
    private Handler mHandler = new Handler();
    /**
     * The QR image URL, built from the Retrofit base URL and requested on every share.
     */
    String qrcodePath = RetrofitUtils.baseUrl() + "files/qrcode.png";

    @Override
    public void onClick(View v) {
        final ShareAction shareAction = new ShareAction((Activity) mContext);
        // Only the three share buttons are wired to this listener, so one case always matches.
        switch (v.getId()) {
            case R.id.qq:
                shareAction.setPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.weixin:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.pengyouquan:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
        }
        // The progress dialog is dismissed by the share callbacks below, or when the image fails.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.show();
        // Compose the screenshot and the QR code off the main thread, then share the rendered view
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_share_model, null);
                    ImageView screenView = contentView.findViewById(R.id.screen);
                    ImageView qrcodeView = contentView.findViewById(R.id.qrcode);

                    // The blocking get() waits for the download and decode at 500x500. This is why
                    // the work runs on a worker thread and not the main thread.
                    qrcodeView.setImageBitmap(Glide.with(mContext)
                            .load(qrcodePath)
                            .asBitmap()
                            .into(500, 500).get());
                    // Reuses mBitmap when it is set; otherwise it loads the file at 600x800.
                    screenView.setImageBitmap(mBitmap != null ? mBitmap : Glide.with(mContext)
                            .load(new File(mImagePath))
                            .asBitmap()
                            .into(600, 800).get());

                    // UNSPECIFIED specs let the inflated layout take its natural size, and that
                    // size becomes the size of the rendered bitmap.
                    contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

                    // A detached view has no size until it is measured and laid out. Without these
                    // steps, the drawing cache would have nothing to draw.
                    contentView.layout(0, 0, contentView.getMeasuredWidth(),
                            contentView.getMeasuredHeight());
                    contentView.setDrawingCacheEnabled(true);
                    contentView.buildDrawingCache();
                    // The bitmap belongs to contentView's drawing cache and is handed straight to
                    // UMImage on the main thread.
                    final Bitmap bitmap = contentView.getDrawingCache();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getDrawingCache can return null, for example for a zero-sized
                            // layout. In that case a toast is shown instead of sharing.
                            if (bitmap != null) {
                                UMImage image = new UMImage(mContext, bitmap);
                                image.compressStyle = UMImage.CompressStyle.QUALITY;
                                shareAction.withMedia(image);
                                shareAction.setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        progressDialog.dismiss();
                                    }
                                });
                                shareAction.share();
                            } else {
                                ToastUtils.getInstance().show("bitmap为null");
                            }
                        }
                    });
                } catch (Exception e) {
                    // On a load or render failure no share starts: the wait ends with a message.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtils.getInstance().show("分享失败");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Looks up the platform dimension named status_bar_height and returns its pixel size. It
     * returns 0 when no resource with that name is found.
     */
    private int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
