package com.fendadex.think.mainpage.util;

import c.a.a0.g_2;
import c.a.l;
import c.a.p;

public final class UploadSourceMapper implements g_2<l<Integer>, p<Integer>> {
    public static final UploadSourceMapper INSTANCE = new UploadSourceMapper();

    private UploadSourceMapper() {}

    /**
     * Identity mapping, passed where each element is itself a source to be flattened.
     */
    @Override
    public p<Integer> apply(l<Integer> integerObservable) throws Exception {
        return integerObservable;
    }
}
