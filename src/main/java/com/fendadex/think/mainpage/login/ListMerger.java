/*
 * Zip combiner that appends the second list to the first and returns the first list, changing it
 * in place rather than building a new one.
 */
package com.fendadex.think.mainpage.login;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class ListMerger implements BiFunction {
    public static final ListMerger INSTANCE = new ListMerger();

    private ListMerger() {


    }

    @Override
    public final Object apply(Object t1, Object t2) throws Exception {
        List list1 = (List) t1;
        List list2 = (List) t2;
        list1.addAll(list2);
        return (Object) list1;
    }
}
