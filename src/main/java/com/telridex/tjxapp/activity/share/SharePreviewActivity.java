/*
 * Shows the stitched image that ShareActivity left in BitmapCacheUtils and lets the user send it
 * through the Umeng share panel. initViews reads the cached bitmap and finishes at once if there
 * is none. The title bar's text action reads it again on each tap. onDestroy clears the cache only
 * when the activity is really finishing.
 */
package com.telridex.tjxapp.activity.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.utils.BitmapCacheUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享预览页面
 */
public class SharePreviewActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ImageView ivImage = findViewById(R.id.iv_image);
        titleBar = findViewById(R.id.titlebar);
        // A null here means nothing was cached, or the cache was already cleared when an earlier
        // preview finished.
        Bitmap bitmap = BitmapCacheUtils.getInstance().getBitmap();
        if (bitmap == null) {
            toast("图片有问题,你重试后再分享");
            finish();
            return;
        }
        ivImage.setImageBitmap(bitmap);
    }

    @Override
    protected void initListeners() {
        titleBar.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is read again from the singleton instead of a field; it stays cached
                // until onDestroy clears it.
                Bitmap bitmap = BitmapCacheUtils.getInstance().getBitmap();

                new ShareAction(mContext)
                        .withMedia(new UMImage(mContext, bitmap))
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {

                            }

                            // Only errors are reported to the user. Unlike ShareActivity.share, no
                            // callback recycles the bitmap, so it stays usable for another share
                            // from this screen.
                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                throwable.printStackTrace();
                                toast("分享失败");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        })
                        .open();

            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_preview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cached image lives only as long as this screen; leaving it drops the reference held
        // by the singleton. A screen made anew (e.g. turned) still finds it.
        if (isFinishing()) BitmapCacheUtils.getInstance().clearBitmap();
    }
}
