/*
 * Implements the Matisse ImageEngine callbacks with Glide, so that picker images and thumbnails
 * are loaded into ImageViews. Full loads resize to the requested width and height at high
 * priority. Thumbnail loads decode a bitmap, scale it to a resizeX square and center-crop it.
 */
package com.fendadex.obberen.pad.helper2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageEngine2 implements ImageEngine {
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // A plain load without asBitmap, so Glide can play an animated GIF source.
        Glide.with(context).load(uri).override(resizeX, resizeY).priority(Priority.HIGH).into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).override(resizeX, resizeY).priority(Priority.HIGH).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap shows a single still frame of the GIF instead of animating it, in a resizeX by
        // resizeX square.
        Glide.with(context).asBitmap().load(uri).override(resizeX, resizeX).centerCrop().into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        // The placeholder drawable is shown until the bitmap is ready.
        Glide.with(context).asBitmap().load(uri).placeholder(placeholder).override(resizeX, resizeX).centerCrop().into(imageView);
    }
}
