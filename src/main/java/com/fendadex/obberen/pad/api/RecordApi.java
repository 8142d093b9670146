/*
 * Declares the recording calls on the pb host (service type 6): upload status, channel recording
 * status, OSS signature, joining and starting a recording, saving record data and playback info.
 * Form calls send each parameter as a url-encoded field under the exact server name in its
 * annotation, and the bean calls send a body. startRecord returns a bare JsonObject without the
 * HttpResponse envelope.
 */
package com.fendadex.obberen.pad.api;

import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.PlayBackInfo;
import com.fendadex.obberen.pad.bean.PlayBean;
import com.fendadex.obberen.pad.bean.StartRecordBean;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 录制视频文件相关接口
 */
public interface RecordApi {

    /**
     * 通知附件上传状态
     */
    @FormUrlEncoded
    @POST("api_index.php/index/my/notifyUpTtachment")
    Observable<HttpResponse> updateUploadStatus(@Field("file_id") int fileId, @Field("status") int status);

    /**
     * 查询频道录制状态
     */
    @FormUrlEncoded
    @POST("api_index.php/index/record/checkChannelRecordStatus")
    Observable<HttpResponse<JsonObject>> getChannelList(@Field("cid") String cid);

    @POST("api_index.php/index/my/notifySaveAttachment")
    Observable<HttpResponse<OssSignatureBean>> getOssSignature(@Body OssNotifySaveBean ossNotifySaveBean);

    /**
     * courseType and cpbUse are sent as ints here but as Strings in saveRecordData.
     */
    @FormUrlEncoded
    @POST("api_index.php/index/record/userJoin")
    Observable<HttpResponse<JsonObject>> submitRecord(@Field("uid") String uid
            , @Field("cid") String cid, @Field("course_type") int courseType
            , @Field("cpb_use") int cpbUse);

    /**
     * 开始录制
     */
    @POST("api_index.php/index/record/startRecord")
    Observable<JsonObject> startRecord(@Body StartRecordBean recordBean);

    /**
     * The leading slash makes this path resolve from the host root, unlike its relative siblings.
     * Only userFile is sent as an int; every other field is a String that callers must already
     * have formatted.
     */
    @FormUrlEncoded
    @POST("/api_index.php/index/record/saveRecordData")
    Observable<HttpResponse> saveRecordData(@Field("uid") String uid, @Field("cid") String cid, @Field("userFile") int userFile
            , @Field("start_record_time") String start_record_time, @Field("url_course_version") String url_course_version
            , @Field("url_course_share") String url_course_share
            , @Field("url_course_sdk") String url_course_sdk, @Field("url_course") String url_course
            , @Field("course_code") String course_code
            , @Field("cpb_use") String cpb_use, @Field("course_type") String course_type
            , @Field("is_big_live") String is_big_live
    );

    /**
     * 回放信息
     */
    @POST("api_index.php/index/record/playBackInfo")
    Observable<HttpResponse<PlayBean>> getPlaybackInfo(@Body PlayBackInfo playBackInfo);


}
