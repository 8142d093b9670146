/*
 * Declares a Retrofit service with one generic GET and one generic JSON POST. Each call is sent to
 * an absolute URL given per call through @Url, and the parsed response arrives as a Gson
 * JsonObject on an RxJava Observable; timeOut and retryCount are sent as per-call request headers.
 */
package com.hm.kids.http;

import io.reactivex.Observable;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public interface ICodeService {

    public static final String hotFix = "https://oss.platform.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/version[1.5.0].json";

    /**
     * The query map is marked encoded, so Retrofit appends keys and values exactly as given and
     * callers must percent-encode them first.
     */
    @GET
    Observable<JsonObject> get(@Url String url, @QueryMap(encoded = true) Map<String, String> parameters, @Header("timeOut") String timeOut, @Header("retryCount") String retryCount);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST
    Observable<JsonObject> post(@Url String url, @Body RequestBody body, @Header("timeOut") String timeOut, @Header("retryCount") String retryCount);
}
