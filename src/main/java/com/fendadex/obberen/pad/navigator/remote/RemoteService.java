package com.fendadex.obberen.pad.navigator.remote;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.api.ApiService;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The server side of the feature switches (the A/B test modules of the user).
 */
public class RemoteService {

    /** The user's module switches: one object per feature with its status and activation flag. */
    public Observable<JsonObject> loadHomeData() {
        return ApiService.getInstance().getSessionApi()
                .getUserModulesStatus()
                .map(HttpResponse::getData)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    /** Marks the feature as activated for the user. */
    public Observable<HttpResponse<JsonObject>> loadDetail(String feature) {
        return ApiService.getInstance().getSessionApi()
                .updateActivationStatus(feature)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }
}
