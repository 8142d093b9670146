package com.fendadex.think.mainpage.util;

import c.a.a0.g_2;
import c.a.l;
import c.a.p;

public final class UploadCompletionMapper implements g_2<l<Integer>, p<Integer>> {
    public static final UploadCompletionMapper INSTANCE = new UploadCompletionMapper();

    private UploadCompletionMapper() {}

    /**
     * Returns the inner source unchanged, so the caller flattens per-file results into one stream.
     */
    @Override
    public p<Integer> apply(l<Integer> integerObservable) throws Exception {
        return integerObservable;
    }
}
