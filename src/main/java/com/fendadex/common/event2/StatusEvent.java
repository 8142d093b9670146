/*
 * Maps numeric status codes to named tracking events and records them. report resolves a code
 * through forCode, which builds a StatusEvent carrying the code, a name and a report key. report
 * then passes the caller's arguments to recordEvent from TrackEvent. Codes without a case are
 * still reported, but under code -1 with the unassigned key and name.
 */
package com.fendadex.common.event2;

import com.fendadex.common.event.TrackEvent;

/**
 * 状态事件的上报
 */
public class StatusEvent extends TrackEvent {

    /**
     * The third argument is stored as desc, and forCode passes the report key there.
     */
    public StatusEvent(int code, String name, String desc) {
        super(code, name, desc);
    }

    /**
     * Each call builds a fresh event, and obj goes to recordEvent unchanged. Example: report(121,
     * x) records StatusEvent(121, "highDefense", "high_defense") with x.
     */
    public static void report(int code, Object... obj) {
        forCode(code).recordEvent(obj);
    }

    /**
     * 按事件码生成对应的状态事件，未知事件码的 code 为 -1
     */
    private static StatusEvent forCode(int code) {
        // These initial values survive only on the default branch; every listed case overwrites
        // both.
        String key = "";
        String name = "";

        // Java forbids duplicate case labels, so each code maps to exactly one key and name pair,
        // and a new event needs a code not already listed.
        switch (code) {
            case 121://高防
                key = "high_defense";
                name = "highDefense";
                break;
            case 122://push 消息打开延迟
                key = "push_message_open_delay";
                name = "pushMessageOpenDelay";
                break;

            case 1001://课件上传
                key = "CoursewareUpload";
                name = "CoursewareUpload";
                break;
            // Codes 2010 to 2016 sit above 2001 to 2009 here, but the order of cases has no effect
            // on which one matches.
            case 2010://课件上传 上传成功
                key = "courseWareTenUpdateSuccess";
                name = "courseWareTenUpdateSuccess";
                break;
            case 2011://课件上传 上传失败
                key = "courseWareTenUpdateFailed";
                name = "courseWareTenUpdateFailed";
                break;
            case 2012://课件上传 获取课件fileId成功
                key = "courseWareTenFileIdSuccess";
                name = "courseWareTenFileIdSuccess";
                break;
            case 2013://课件上传 获取课件fileId失败
                key = "courseWareTenFileIdFailed";
                name = "courseWareTenFileIdFailed";
                break;
            case 2014://课件上传 状态修改失败
                key = "courseWareUpdateStatusError";
                name = "courseWareUpdateStatusError";
                break;
            case 2015://课件上传 重新上传
                key = "courseWareRestartUpload";
                name = "courseWareRestartUpload";
                break;
            case 2016://课件上传 握手
                key = "courseWareShakeHands";
                name = "courseWareShakeHands";
                break;
            case 200://Laya 上报数据
                key = "send_layaReportData";
                name = "layaReportData";
                break;
            case 1002://页面 common_error
                key = "common_error";
                name = "commonError";
                break;
            case 1003://页面 error_loginOut
                key = "error_loginOut";
                name = "errorLoginOut";
                break;
            case 2001:
                key = "courseWareNoFoundJson";
                name = "courseWareNoFoundJson";
                break;
            case 2002:
                key = "courseWareZipFailed";
                name = "courseWareZipFailed";
                break;
            case 2003:
                key = "courseWareNoFoundZip";
                name = "courseWareNoFoundZip";
                break;
            case 2004:
                key = "courseWareCosGetFailed";
                name = "courseWareCosGetFailed";
                break;
            case 2005:
                key = "courseWareCosDetailsFailed";
                name = "courseWareCosDetailsFailed";
                break;
            case 2006:
                key = "courseWareCosJsonFailed";
                name = "courseWareCosJsonFailed";
                break;
            case 2007:
                key = "courseWareCosJsonSuccess";
                name = "courseWareCosJsonSuccess";
                break;
            case 2008:
                key = "courseWareCosSdkFailed";
                name = "courseWareCosSdkFailed";
                break;
            case 2009:
                key = "courseWareCosSdkSuccess";
                name = "courseWareCosSdkSuccess";
                break;

            //视频
            case 201:
                // Video keys carry the "tap_" prefix, while their names drop it.
                key = "tap_agoraNetworkQuality";
                name = "agoraNetworkQuality";
                break;
            case 202:
                key = "tap_agoraJoinSuccess";
                name = "agoraJoinSuccess";
                break;
            case 203:
                key = "tap_agoraFirstRemoteVideoFrame";
                name = "agoraFirstRemoteVideoFrame";
                break;
            case 204:
                key = "tap_agoraFirstRemoteAudioFrame";
                name = "agoraFirstRemoteAudioFrame";
                break;
            case 205:
                key = "tap_agoraConnectionStateChanged";
                name = "agoraConnectionStateChanged";
                break;
            case 206:
                key = "tap_agoraRemoteVideoStateChanged";
                name = "agoraRemoteVideoStateChanged";
                break;
            case 207:
                key = "tap_agoraError";
                name = "agoraError";
                break;

            case 118:
                key = "RES_DOWNLOAD_ERROR";
                name = "RES_DOWNLOAD_ERROR";
                break;
            case 117:
                key = "RES_UPLOAD_ERROR";
                name = "RES_UPLOAD_ERROR";
                break;
            case 120:
                // Here the key and name differ: the name is PLAY_BACK_ERROR while the key is
                // open_failHelp.
                key = "open_failHelp";
                name = "PLAY_BACK_ERROR";
                break;
            case 119:
                key = "NET_WORK_FAILURE";
                name = "NET_WORK_FAILURE";
                break;
            case 1:
                key = "login_state_error";
                name = "loginStateError";
                break;

            case 2://断开网络
                key = "on_connection_lost";
                name = "onConnectionLost";
                break;
            case 3://重新加入频道
                key = "on_rejoin_channel";
                name = "onRejoinChannel";
                break;
            case 4:
                key = "on_rxbus_error_catch";
                name = "onRxBusErrorCatch";
                break;
            //常规 log init
            case 5:
                key = "log_init";
                name = "log_init";
                break;

            case 128://h5 的 js 错误
                key = "h5_js_error";
                name = "h5_js_error";
                break;
            case 129://课件上报数据
                key = "coursewareReportData";
                name = "coursewareReportData";
                break;

            case 126:
                // The name is assigned before the key here, unlike the other cases, but the result
                // is the same.
                name = "zipDownloadFailure";
                key = "zipDownloadFailure";
                break;
            case 125:
                key = "networkRequestFailure";
                name = "networkRequestFailure";
                break;
            case 127:
                key = "unzipFailure";
                name = "unzipFailure";
                break;
            case 123:
                key = "md5CheckFailure";
                name = "md5CheckFailure";
                break;
            case 124:
                key = "storage_no_space";
                name = "storage_no_space";
                break;

            case 3000:
                key = "isx86device";
                name = "isx86device";
                break;
            default://未知事件码
                // The code is replaced with -1, so any unrecognised input, such as 999, is
                // reported under one shared code and the original number is lost.
                code = -1;
                break;
        }
        // A new StatusEvent is built on every lookup, and nothing is cached.
        return new StatusEvent(code, name, key);
    }


}
