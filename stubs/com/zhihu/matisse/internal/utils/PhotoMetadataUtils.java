// Stand-in for Matisse (com.zhihu.matisse, not on Maven Central): image size read with BitmapFactory, scaled down to fit the screen.
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

public final class PhotoMetadataUtils {
    public static Point getBitmapSize(Uri uri, Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception | OutOfMemoryError ignored) {
            options.outWidth = 0;
        }
        // This stub keeps the stored sizes, while Matisse swaps width and height for images with
        // an EXIF rotation of 90 or 270 degrees.
        int w = Math.max(0, options.outWidth), h = Math.max(0, options.outHeight);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (w > 0 && h > 0 && (w > dm.widthPixels || h > dm.heightPixels)) {
            float scale = Math.min(dm.widthPixels / (float) w, dm.heightPixels / (float) h);
            w = (int) (w * scale);
            h = (int) (h * scale);
        }
        return new Point(w, h);
    }
}
