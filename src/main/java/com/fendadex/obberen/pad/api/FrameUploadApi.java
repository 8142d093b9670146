/*
 * Uploads extracted frames as one multipart POST on service type 12. Each list element is sent as
 * its own prebuilt part, and AicApi.frameDataFinish posts to the sibling finish path.
 */
package com.fendadex.obberen.pad.api;

import com.fendadex.common.http.HttpResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;

/**
 * 抽帧API接口
 */
public interface FrameUploadApi {

    @Multipart
    @POST("api/rxd-server/v1/video/frame-data/upload")
    Observable<HttpResponse<Object>> uploadFrame(@Part List<MultipartBody.Part> frameDataList);

}
