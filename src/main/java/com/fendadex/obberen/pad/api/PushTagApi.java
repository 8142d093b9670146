package com.fendadex.obberen.pad.api;

import com.fendadex.common.http.HttpResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

import java.util.List;

/**
 * ===========================================极光推送标签接口
 */
public interface PushTagApi {

    /**
     * 拉取jpush推送标签
     */
    @GET("api_index.php/student/message/pullJpushTag")
    Observable<HttpResponse<List<String>>> fetchConfig();
}
