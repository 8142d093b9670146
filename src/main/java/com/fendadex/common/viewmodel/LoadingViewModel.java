/*
 * Gives each view model one loading-status LiveData, which BaseViewModelProvider observes, plus
 * converters that turn an Observable into a DataBinder through Observable.as.
 */
package com.fendadex.common.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.fendadex.obberen.core.viewmodel.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;

public class LoadingViewModel extends BaseViewModel {
    /**
     * Shared by every binder of this model that calls withLoading.
     */
    private MutableLiveData<LoadingStatusTracker.LoadingStatus> mStatusLiveData = new MutableLiveData<>();

    public MutableLiveData<LoadingStatusTracker.LoadingStatus> getLoadingStatus() {
        return mStatusLiveData;
    }

    @Override
    protected void initModel() {
        super.initModel();
    }

    /**
     * Checks the LiveData when the converter is made, so a null fails at the as() call rather than
     * when the first value arrives.
     */
    protected <T> ObservableConverter<T, DataBinder<T>> toDataObserver(MutableLiveData<T> liveData) {
        if (liveData == null) {
            throw new IllegalArgumentException("liveData can not null!");
        }
        return new ObservableConverter<T, DataBinder<T>>() {
            @NonNull
            @Override
            public DataBinder<T> apply(@NonNull Observable<T> source) {
                return new DataBinder<>(LoadingViewModel.this, source, liveData);
            }
        };
    }

    /**
     * 将一个observable 转换为一个SingleDataBinder，这样能简化数据绑定的代码
     * 这个会创建一个新的liveData， 如果你的viewModel 有多个数据源，则不建议用这个方式
     * eg:
     * userViewModelImpl.getUser(map)
     * .as(toSingleDataObserver())
     * .observe(this,result -> do something);
     */
    protected <T> ObservableConverter<T, SingleDataBinder<T>> toSingleDataObserver() {
        // Each application builds a binder with its own new LiveData, so two calls never share
        // values.
        return new ObservableConverter<T, SingleDataBinder<T>>() {
            @NonNull
            @Override
            public SingleDataBinder<T> apply(@NonNull Observable<T> source) {
                return new SingleDataBinder<>(LoadingViewModel.this, source);
            }
        };
    }
}
