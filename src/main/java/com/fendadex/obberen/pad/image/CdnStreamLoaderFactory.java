/*
 * Gives Glide a new CdnStreamLoader on each build, and each one brings its own OkHttpClient;
 * teardown has nothing to release.
 */
package com.fendadex.obberen.pad.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class CdnStreamLoaderFactory implements ModelLoaderFactory<String, InputStream> {
    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new CdnStreamLoader();
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
