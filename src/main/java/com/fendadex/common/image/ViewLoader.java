/*
 * Loads a drawable resource with Glide into a target that sets it as the view's background rather
 * than as an image content. The target waits for the view's size, so the resource is decoded at
 * that size.
 */
package com.fendadex.common.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 用 Glide 把图片资源加载为 View 的背景 (按 View 尺寸解码, 避免大图占内存)
 */
public class ViewLoader {

    public static void loadBackground(View view, @DrawableRes int resId) {
        into(Glide.with(view).load(resId), view);
    }

    public static void loadBackgroundWithOptions(View view, @DrawableRes int resId, DecodeFormat format) {
        // A format such as RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888.
        into(Glide.with(view).load(resId).format(format), view);
    }

    private static void into(RequestBuilder<Drawable> request, View view) {
        // Every callback sets the background, even to a null drawable, so a failed or cleared load
        // does not leave behind a drawable that Glide has released.
        request.into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                view.setBackground(errorDrawable);
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setBackground(placeholder);
            }
        });
    }
}
