/*
 * Identity function handed to flatMap, so that a stream of Observables is flattened into their
 * items. Its one shared instance holds no state.
 */
package com.fendadex.think.mainpage.account;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * 展开上传结果中嵌套的 Observable
 */
public final class ObservableCaster implements Function<Observable<Integer>, Observable<Integer>> {

    public static final ObservableCaster instance = new ObservableCaster();

    private ObservableCaster() {
    }

    @Override
    public final Observable<Integer> apply(Observable<Integer> it) throws Exception {
        return it;
    }
}
