/*
 * Retrofit endpoints for the download module; each method takes its full address through @Url and
 * returns an RxJava Observable that sends the request when subscribed.
 */
package com.fendadex.common.download;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface DownloadApi {

    @HEAD
    Observable<Response<Void>> head(@Url String url);


    @HEAD
    Observable<Response<Void>> fetchResourceHeaders(@Url String url);



    @Multipart
    @POST
    Observable<String> uploadLog(@Url String url, @Part MultipartBody.Part file);

}
