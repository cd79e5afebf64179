/*
 * Static helpers that start Glide requests into an ImageView from a URL string, a File or a
 * resource id. Every helper except the first overload uses the logo drawable as both placeholder
 * and error image. Several helpers switch the view to CENTER_INSIDE while loading, so the logo
 * shows unscaled in the middle. Some of these add a listener that restores the view's original
 * scale type once the image is ready. The round and circle variants add a GlideRoundTransform or
 * GlideCircleTransform to the request.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telridex.tjxapp.R;

import java.io.File;

public class ImageUtils {

    /**
     * The loading and error images are the same drawable.
     */
    private static final int IMAGE_LOADING = R.drawable.logo;
    private static final int IMAGE_ERROR = R.drawable.logo;

    /**
     * The only overload where the caller chooses the placeholder and error images.
     */
    public static void loadImage(Context context, String path, int erroImg, int placeHodlerImg, ImageView imageView){
        Glide.with(context)
                .load(path)
                .crossFade()
                .placeholder(placeHodlerImg)
                .error(erroImg)
                .into(imageView);
    }

    /**
     * 居中显示图片
     * @param context
     * @param path
     * @param target
     */
    public static void loadImage(Context context, String path, final ImageView target) {
        // A null or empty path returns without starting a request, so whatever the view already
        // shows stays.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The scale type is captured before it is overridden, so the listener can put it back.
        final ScaleType scaleType = target.getScaleType();
        target.setScaleType(ScaleType.CENTER_INSIDE);
        Glide.with(context)
                .load(path)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> glideTarget, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable itself; the view
                        // stays in CENTER_INSIDE after a failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> glideTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The original scale type is restored before Glide sets the image;
                        // returning false keeps Glide's normal display with the cross-fade.
                        target.setScaleType(scaleType);
                        return false;
                    }
                })
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .into(target);
    }

    public static void loadGifImage(Context context, String picName, ImageView imageView) {
        // asGif accepts only animated GIF data, and DiskCacheStrategy.SOURCE caches the original
        // downloaded bytes on disk.
        Glide.with(context)
                .load(picName)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .into(imageView);
    }

    /**
     * 加载圆形头像
     * @param context
     * @param imgUrl
     * @param target
     */
    public static void loadCircleImage(Context context, String imgUrl, final ImageView target){
        final ScaleType scaleType = target.getScaleType();
        target.setScaleType(ScaleType.CENTER_INSIDE);
        // Same scale-type swap and restore as the URL loadImage, with the circle transform applied
        // to the bitmap.
        Glide.with(context)
                .load(imgUrl)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> glideTarget, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> glideTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                        target.setScaleType(scaleType);
                        return false;
                    }
                })
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .transform(new GlideCircleTransform(context))
                .into(target);
    }

    /**
     * 加载圆角图片
     * @param context
     * @param path
     * @param target
     * @param roundRadius
     */
    public static void loadRoundImage(Context context, File path, ImageView target, int roundRadius){
        // scaleType is captured but no listener uses it, so the view keeps CENTER_INSIDE after the
        // image loads.
        final ScaleType scaleType = target.getScaleType();
        target.setScaleType(ScaleType.CENTER_INSIDE);
        Glide.with(context)
                .load(path)
                .crossFade()
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .transform(new GlideRoundTransform(context, roundRadius))
                .into(target);
    }

    public static void loadRoundImage(Context context, String path, ImageView target, int roundRadius){
        // As in the File overload, the view is left in CENTER_INSIDE after loading.
        final ScaleType scaleType = target.getScaleType();
        target.setScaleType(ScaleType.CENTER_INSIDE);
        Glide.with(context)
                .load(path)
                .crossFade()
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .transform(new GlideRoundTransform(context, roundRadius))
                .into(target);
    }

    /**
     * 加载圆角图片
     * @param context
     * @param path
     * @param target
     */
    public static void loadRoundCornerImage(Context context, String path, ImageView target){
        // Unlike loadRoundImage, the view's scale type is never changed here.
        Glide.with(context)
                .load(path)
                .crossFade()
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .transform(new GlideRoundTransform(context, 10))
                .into(target);
    }

    public static void loadRoundCornerImage(Context context, String path, ImageView target, int roundRadius){
        Glide.with(context)
                .load(path)
                .crossFade()
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .transform(new GlideRoundTransform(context, roundRadius))
                .into(target);
    }

    /**
     * Both callbacks return false without doing anything, so Glide behaves as it would without a
     * listener.
     */
    public static void loadImage(Context context, File file, ImageView target) {
        Glide.with(context)
                .load(file)
                .crossFade()
                .listener(new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .into(target);
    }

    public static void loadImage(Context context, int resId, ImageView target) {
        Glide.with(context)
                .load(resId)
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR)
                .into(target);
    }

    /**
     * Maps the view scale type onto a Glide transformation: FIT_CENTER and CENTER both use
     * fitCenter, CENTER_CROP uses centerCrop, and other types add none. The view's own scale type
     * is not changed.
     */
    public static void loadImage(Context context, int resId, ImageView target, ScaleType scaleType) {
        DrawableRequestBuilder<Integer> requestBuilder = Glide.with(context).load(resId)
                .placeholder(IMAGE_LOADING).error(IMAGE_ERROR);
        // A switch on a null enum throws, so null skips straight to into.
        if (scaleType != null) {
            switch (scaleType) {
                case FIT_CENTER:
                    requestBuilder = requestBuilder.fitCenter();
                    break;
                case CENTER_CROP:
                    requestBuilder = requestBuilder.centerCrop();
                    break;
                case CENTER:
                    requestBuilder = requestBuilder.fitCenter();
                    break;
            }
        }
        requestBuilder.into(target);
    }
}
