/*
 * Identity function that lets flatMap in uploadFile subscribe to the emitted notify Observable,
 * flattening it into the attachment id.
 */
package com.fendadex.think.mainpage.util;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public final class UploadSourceMapper implements Function<Observable<Integer>, ObservableSource<Integer>> {
    public static final UploadSourceMapper INSTANCE = new UploadSourceMapper();

    private UploadSourceMapper() {}

    @Override
    public ObservableSource<Integer> apply(Observable<Integer> integerObservable) throws Exception {
        return integerObservable;
    }
}
