/*
 * Declares the account login call and a generic JSON post, both built by ApiService on service
 * type 1. login returns UserBean directly, without the HttpResponse envelope.
 */
package com.fendadex.obberen.pad.api;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.bean.UserBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.Map;

/**
 * api 类
 */
public interface LoginApi {

    /**
     * 用户登录
     *
     * @param loginBean LoginBean
     */
    @POST("api_index.php/index/account/login")
    Observable<UserBean> login(@Body LoginBean loginBean);

    /**
     * encoded = true inserts key without escaping, so slashes in it form a multi-segment path. The
     * caller's headers are added alongside the fixed h5Request header.
     */
    @Headers("h5Request:true")
    @POST("{key}")
    Observable<JsonObject> postJson(@HeaderMap Map<String, String> headers, @Path(value = "key", encoded = true) String key, @Body RequestBody bean);


}
