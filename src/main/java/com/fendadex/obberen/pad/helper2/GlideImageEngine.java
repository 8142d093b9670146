/*
 * Loads images into views through Glide for the picture selector's ImageEngine interface, reached
 * through one lazily created shared instance. Each method starts a Glide request bound to the
 * given context and delivers the result to the given ImageView. The methods differ in decoding
 * mode, target size, placeholder and what happens when the bitmap arrives. The folder thumbnail
 * wraps the bitmap in a rounded drawable, the preview loader chooses between a normal and a
 * long-image view, and the list loader logs failures. No state is kept between calls apart from
 * the instance.
 */
package com.fendadex.obberen.pad.helper2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide加载
 */
public class GlideImageEngine implements ImageEngine {

    /**
     * 单例
     */
    private static GlideImageEngine instance;

    /**
     * Private, so the only way to get an engine is getInstance.
     */
    private GlideImageEngine() {

    }

    /**
     * Creates the engine on the first call and returns the same object afterwards; the null check
     * is repeated inside the class lock so a thread that waited on the lock does not build a
     * second one.
     */
    public static GlideImageEngine getInstance() {
        if (instance == null) {
            synchronized (GlideImageEngine.class) {
                if (instance == null) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }


    /**
     * Decodes as a Drawable rather than a Bitmap, so Glide's default decoders can hand back an
     * animated drawable for GIF data; no size, placeholder or listener is set.
     */
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // The 180 by 180 override is scaled by sizeMultiplier 0.5, so the decoded thumbnail is
        // about 90 by 90 pixels, center-cropped; the placeholder shows until it arrives.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder))
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                    // Replaces the default bitmap display so the view gets a RoundedBitmapDrawable
                    // instead of the raw bitmap.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The radius is in pixels, so the corners stay 8 px whatever the screen
                        // density.
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Plain bitmap load at the view's own measured size, with no placeholder or
        // transformation.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, SubsamplingScaleImageView longImageView, final OnImageCompleteCallback listener) {
        // Listener contract: onShowLoading() when the placeholder is shown, onHideLoading() on
        // error and on ready. The listener may be null.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (listener != null) {
                    listener.onHideLoading();
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (listener != null) {
                    listener.onShowLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // onHideLoading() is sent before the null check, so it fires even when no bitmap arrived.
                if (listener != null) {
                    listener.onHideLoading();
                }
                if (resource != null) {
                    // MediaUtils.isLongImg decides from the bitmap's width and height; true shows
                    // longImageView, false shows imageView, and the two are never visible together.
                    boolean longImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(longImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(longImg ? View.GONE : View.VISIBLE);
                    // Only the long view gets zoom, pan and quick-scale gestures; the short-image
                    // path just sets the bitmap.
                    if (longImg) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.setImage(com.luck.picture.lib.widget.longimage.ImageSource.bitmap(resource),
                                new com.luck.picture.lib.widget.longimage.ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull final String url, @NonNull final ImageView imageView) {
        // Fixed 200 by 200 center-cropped bitmap with the shared placeholder; the listener below
        // only observes and never consumes the result.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder))
                .addListener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failure that comes without an exception is not logged.
                if (e == null) {
                    return false;
                }
                final String filePath;
                // The model is the url passed to load, so for this method it is a String; any
                // other model is logged with an empty path.
                if (model instanceof String) {
                    filePath = (String) model;
                } else {
                    filePath = "";
                }
                LogUtil.logNativeInfo(e.getMessage() + "," + "filepath is " + filePath);
                // Returning false lets Glide continue its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // False here lets Glide put the bitmap into imageView as usual.
                return false;
            }
        })
                .into(imageView);
    }
}
