/*
 * Declares the device and network check calls against the edu host, since ApiService builds this
 * client from service type 1. Most paths are relative to that base URL under api_index.php or
 * index.php, but getTestInfo's leading slash makes it resolve from the host root. Replies come in
 * the HttpResponse envelope.
 */
package com.fendadex.obberen.pad.api;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.bean.BaseJsonBean;
import com.fendadex.obberen.pad.bean.CheckDevice;
import com.fendadex.obberen.pad.bean.CheckDeviceStatusBean;
import com.fendadex.obberen.pad.bean.CheckDeviceV2;
import com.fendadex.obberen.pad.bean.CheckNetworkBean;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 检测设备相关
 */
public interface CheckDeviceApi {

    @POST("api_index.php/index/my/checkDevice")
    Observable<HttpResponse<BaseJsonBean>> checkDevice(@Body CheckDevice json);

    /**
     * 帮助排除问题
     */
    @POST("api_index.php/index/check_device/helpCustomer")
    Observable<HttpResponse<BaseJsonBean>> requestHelp();



    @POST("api_index.php/index/check_device/checkDeviceExt")
    Observable<HttpResponse<BaseJsonBean>> checkDeviceExt(@Body CheckDeviceV2 v2);


    /**
     * 检测设备状态
     */
    @FormUrlEncoded
    @POST("api_index.php/index/check_device/checkDeviceStatus")
    Observable<HttpResponse<CheckDeviceStatusBean>> checkDeviceStatus(@Field("device_id") String deviceId);


    @POST("index.php/index/My/getCheckNetworkStatus")
    Observable<HttpResponse<CheckNetworkBean>> getCheckNetwork();

    /**
     * Sends the code as a single url-encoded form field named code.
     */
    @FormUrlEncoded
    @POST("index.php/index/My/setCheckNetworkBillLevel")
    Observable<HttpResponse<BaseJsonBean>> submitCode(@Field("code") String code);

    /**
     * @return Observable<HttpResponse<BaseJsonBean>>
     */
    @POST("/pingEdu")
    Observable<HttpResponse<BaseJsonBean>> getTestInfo();

}
