/*
 * Glide app module that logs its registration when constructed and places CdnStreamLoaderFactory
 * ahead of Glide's String-to-InputStream loaders.
 */
package com.fendadex.obberen.pad.image;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.fendadex.common.log.LogFacade;

import java.io.InputStream;

@GlideModule
public class KlzzGlideModule extends AppGlideModule {

    public KlzzGlideModule() {
        super();
        LogFacade.infoNative( "已注册KlzzGlideModule");
    }

    @Keep
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend makes Glide ask the CDN loader first; URLs whose handles check fails still reach
        // the built-in loaders.
        registry.prepend(String.class, InputStream.class, new CdnStreamLoaderFactory());
    }
}
