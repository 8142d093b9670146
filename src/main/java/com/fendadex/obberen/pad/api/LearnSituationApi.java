/*
 * Declares one form-encoded upload of learning data, sent as a single info string that the caller
 * must already have serialized; ApiService builds it on service type 15.
 */
package com.fendadex.obberen.pad.api;

import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LearnSituationApi {

    /**
     * 上传学习情况数据接口
     */
    @FormUrlEncoded
    @POST("route__learn_api/v2/learn_situation/report_data")
    Observable<HttpResponse<JsonObject>> reportLearnData(@Field("info") String info);

}
