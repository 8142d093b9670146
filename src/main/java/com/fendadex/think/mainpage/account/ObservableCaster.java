package com.fendadex.think.mainpage.account;

import c.a.a0.g_2;
import c.a.l;

/**
 * 展开上传结果中嵌套的 Observable
 */
public final class ObservableCaster implements g_2<l<Integer>, l<Integer>> {

    public static final ObservableCaster instance = new ObservableCaster();

    private ObservableCaster() {
    }

    /**
     * Identity: the stream passed in is returned as is. Any unwrapping comes from the operator it
     * is handed to.
     */
    @Override
    public final l<Integer> apply(l<Integer> it) throws Exception {
        return it;
    }
}
