/*
 * Reports a course start or end state to the server and hands the outcome to an optional callback.
 */
package com.fendadex.think.spirit;

import com.uber.autodispose.AutoDispose;

import com.google.gson.JsonObject;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.enums.ResultCallback;

public class SpiritsViewModel extends LoadingViewModel {

    public void loadData(
            int startEnd,
            final ResultCallback callback
    ) {

        // Calls updateCourseState(startEnd, 1) on the IO scheduler and delivers on the main
        // thread; AutoDispose ties the subscription to this view model, so a disposed model gets
        // no callback. Failure passes null to the callback, the only failure signal callers see,
        // and a null callback is allowed.
        ApiService.getInstance().getBaseApi().updateCourseState(startEnd, 1).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this)).subscribe(new HttpResponseObserver<JsonObject>(this) {
            @Override
            public boolean onFailure(Throwable error) {
                if (callback != null) {
                    callback.onResult(null);
                }
                return true;
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (callback != null) {
                    callback.onResult(jsonObject);
                }
            }
        });

    }
}
