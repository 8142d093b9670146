package com.fendadex.obberen.pad.view_model;

import android.text.TextUtils;

import c.a.l;

import com.blankj.utilcode.util.w;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.request.RequestCourseWareNet;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import e.b0;
import e.v;

public class H5ConnectViewModel extends LoadingViewModel {
    /**
     * Removes these keys from the caller's data and header objects in place, so they are not
     * forwarded with the request.
     */
    public l<JsonObject> postCourseware(String url, JsonObject data, JsonObject header_data, String header_url) {
        data.remove("arkKey");
        data.remove("apiVersion");
        header_data.remove("device_type");
        header_data.remove("VERSION_NUMBER");
        header_data.remove("authorization");
        return l.T(1)
                .I(integer -> {
                    if (w.d(header_url)) {
                        // header_url, when not null or empty, replaces url as the request target.
                        // The body is sent as application/json.
                        return ApiService.getInstance().getBaseApi().postJson(JsonUtils.toMap(header_data),
                                TextUtils.isEmpty(header_url) ? url : header_url,
                                b0.create(v.d("application/json"), data.toString()));
                    } else {
                        return ApiService.getInstance().getLoginApi().postJson(JsonUtils.toMap(header_data),
                                TextUtils.isEmpty(header_url) ? url : header_url,
                                b0.create(v.d("application/json"), data.toString()));
                    }
                });
    }

    @LogTag(tag = "  h5  ")
    public l<HttpResponse<JsonObject>> coursewareNetRequest(final int liveId, int liveStudentId, int liveCnListId) {
        return l.T(1)
                .I(integer -> ApiService.getInstance().getAicApi()
                        .coursewareNet(
                                new RequestCourseWareNet(String.valueOf(liveId))
                        ));
    }
}
