/*
 * Relays network requests for H5 pages. requestData removes some keys from the body and the
 * headers, then posts the body as JSON with the remaining headers as a string map. If header_url
 * is empty it goes through the base API to url, otherwise through the login API to header_url.
 * coursewareNetRequest wraps the live id in RequestCourseWareNet and calls the courseware
 * endpoint.
 */
package com.fendadex.obberen.pad.view_model;

import android.text.TextUtils;

import io.reactivex.Observable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.request.RequestCourseWareNet;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class H5ConnectViewModel extends LoadingViewModel {
    public Observable<JsonObject> requestData(String url, JsonObject data, JsonObject header_data, String header_url) {
        // remove edits the passed JsonObjects in place, so the caller's objects also lose arkKey,
        // apiVersion and the three header keys.
        data.remove("arkKey");
        data.remove("apiVersion");
        header_data.remove("device_type");
        header_data.remove("VERSION_NUMBER");
        header_data.remove("authorization");
        // just plus flatMap delays choosing and building the request until subscription, so
        // nothing is sent before then and data is serialized at that moment.
        return Observable.just(1)
                .flatMap(integer -> {
                    if (StringUtils.isEmpty(header_url)) {
                        return ApiService.getInstance().getBaseApi().postJson(JsonUtils.getStringMap(header_data),
                                TextUtils.isEmpty(header_url) ? url : header_url,
                                RequestBody.create(MediaType.parse("application/json"), data.toString()));
                    } else {
                        return ApiService.getInstance().getLoginApi().postJson(JsonUtils.getStringMap(header_data),
                                TextUtils.isEmpty(header_url) ? url : header_url,
                                RequestBody.create(MediaType.parse("application/json"), data.toString()));
                    }
                });
    }

    @LogTag(tag = "  h5  ")
    public Observable<HttpResponse<JsonObject>> coursewareNetRequest(final int liveId, int liveStudentId, int liveCnListId) {
        // Only liveId reaches the request, converted with String.valueOf, so 42 is sent as "42".
        return Observable.just(1)
                .flatMap(integer -> ApiService.getInstance().getAicApi()
                        .coursewareNet(
                                new RequestCourseWareNet(String.valueOf(liveId))
                        ));
    }
}
