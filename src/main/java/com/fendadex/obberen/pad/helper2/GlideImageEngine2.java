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
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // a and b run the same chain.
        c_2.v(context).r(uri).a0(resizeX, resizeY).d0(Priority.HIGH).E0(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).r(uri).a0(resizeX, resizeY).d0(Priority.HIGH).E0(imageView);
    }

    @Override
    public void c(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        // Both dimensions use resizeX. placeholder is not used here; d passes it to c0.
        c_2.v(context).f().H0(uri).a0(resizeX, resizeX).e().E0(imageView);
    }

    @Override
    public void d(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).f().H0(uri).c0(placeholder).a0(resizeX, resizeX).e().E0(imageView);
    }
}
