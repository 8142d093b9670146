/*
 * A DataBinder that creates its own SingleEventLiveDate as its target, so callers pass only the
 * view model and the source.
 */
package com.fendadex.common.viewmodel;

import com.fendadex.obberen.core.livedata.SingleEventLiveDate;

import io.reactivex.Observable;

public class SingleDataBinder<T> extends DataBinder<T> {
    public SingleDataBinder(LoadingViewModel viewModel, Observable<T> source) {
        super(viewModel, source, new SingleEventLiveDate<>());
    }
}
