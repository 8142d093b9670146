/*
 * Circle-crops the bitmap with Glide's helper, then strokes a ring of the given width and color
 * onto that cropped bitmap. equals, hashCode and the disk cache key all depend on both values, so
 * Glide caches each width and color combination separately.
 */
package com.fendadex.common.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 变换: 裁成圆形并描一圈边 (默认 2dp 白边)
 */
public class CircleBorderTransformation extends BitmapTransformation {

    private static final String ID = "com.fendadex.common.image.CircleBorderTransformation";

    private final int borderWidth;
    private final int borderColor;

    public CircleBorderTransformation() {
        // 2 dp in pixels, truncated: a density of 2.75 gives 5 px. It uses the system display
        // metrics, not an app context.
        this((int) (2 * Resources.getSystem().getDisplayMetrics().density), Color.WHITE);
    }

    public CircleBorderTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // A width of zero or less returns the plain crop.
        if (borderWidth <= 0) {
            return circle;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        float size = Math.min(circle.getWidth(), circle.getHeight());
        // A stroke is centred on its path, so a radius of (size - width) / 2 puts its outer edge
        // on the crop's edge. For example, size 100 and width 6 give radius 47 and a ring from 44
        // to 50.
        new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, (size - borderWidth) / 2f, paint);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CircleBorderTransformation other = (CircleBorderTransformation) o;
        return other.borderWidth == borderWidth && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + borderWidth) * 31 + borderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The comma keeps pairs apart: width 1 with color 23 and width 12 with color 3 would
        // otherwise both give 123.
        messageDigest.update((ID + getClass().getSimpleName() + borderWidth + "," + borderColor).getBytes(StandardCharsets.UTF_8));
    }
}
