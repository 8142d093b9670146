/*
 * Rounds the bitmap's corners with Glide's helper at the given radius. Equality, hash and disk
 * cache key all depend on that radius, so different radii are cached separately.
 */
package com.fendadex.common.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 变换: 图片四角裁成半径 radius (px) 的圆角
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.fendadex.common.image.RoundedCornersTransformation";

    private final int radius;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are unused, so the radius applies in pixels of the bitmap as it
        // arrives.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + getClass().getSimpleName() + radius).getBytes(StandardCharsets.UTF_8));
    }
}
