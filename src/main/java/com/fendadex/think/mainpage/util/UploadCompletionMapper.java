/*
 * Identity function returning each per-file Observable unchanged, so concatMap in uploadFiles
 * subscribes to the inner upload streams one at a time.
 */
package com.fendadex.think.mainpage.util;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public final class UploadCompletionMapper implements Function<Observable<Integer>, ObservableSource<Integer>> {
    public static final UploadCompletionMapper INSTANCE = new UploadCompletionMapper();

    private UploadCompletionMapper() {}

    @Override
    public ObservableSource<Integer> apply(Observable<Integer> integerObservable) throws Exception {
        return integerObservable;
    }
}
