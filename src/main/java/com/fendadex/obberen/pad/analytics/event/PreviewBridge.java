/*
 * Maps integer ids to PreviewBridge instances whose key and value are the same checkpoint string,
 * then hands them to TrackEvent for keyed timing or one-off records. Each static call builds a new
 * instance through eventOf, so startTrack and endTrack for one id share no instance here. Ids
 * without a case become -1 with an empty key.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

/**
 * Front end for preview-recording and classroom start-up checkpoints, with keyed timing through
 * startTrack and endTrack.
 */
public class PreviewBridge extends TrackEvent {

    public PreviewBridge(int id, String key, String value) {
        super(id, key, value);
    }

    /**
     * bindKey goes to beginKeyTimeEvent as is. endTrack takes no bindKey, only params.
     */
    public static void startTrack(int id, String bindKey) {
        eventOf(id).beginKeyTimeEvent(bindKey);
    }

    public static void endTrack(int id, Object... params) {
        eventOf(id).endKeyTimeEvent(params);
    }

    /**
     * Skips keyed timing and passes params straight to recordEvent.
     */
    public static void record(int id, Object... params) {
        eventOf(id).recordEvent(params);
    }

    private static PreviewBridge eventOf(int id) {
        String key = "";
        // The switch covers ids 1 to 7, 13, 18 to 26, 28 and 29; numbers in the gaps, such as 8,
        // 14 or 27, reach the default.
        switch (id) {
            case EventId.PREVIEW_SDK_READY:
                key = "checkpoint_sdk_ready";
                break;
            case EventId.PREVIEW_START_RECORD_SUCCESS:
                key = "start_record_success";
                break;
            case EventId.PREVIEW_START_UPLOAD_RECORDED_RESOURCES:
                key = "start_upload_recorded_resources";
                break;
            case EventId.PREVIEW_GET_OSS_TOKEN:
                key = "get_ossToken";
                break;
            case EventId.PREVIEW_UPLOAD_COS:
                key = "cos_upload";
                break;
            case EventId.PREVIEW_UPDATE_FILE_UPLOAD_STATUS:
                key = "update_file_upload_status";
                break;
            case EventId.PREVIEW_RECORDED_RESOURCES_UPLOAD_SUCCESS:
                key = "recorded_resources_upload_success";
                break;
            // Ids 28 and 29 come after the start-up block in number, though they are listed before
            // it.
            case EventId.PREVIEW_AB_COURSE:
                key = "checkpoint_live_ab_course";
                break;
            case EventId.PREVIEW_LAYA_COURSE:
                key = "checkpoint_live_laya_course";
                break;
            // Ids 18 to 25 run in order from startup_start to checkpoint_startup_h5_page_prepared;
            // 22 sends start_h5_resource_down, without the checkpoint_ prefix.
            case EventId.START_UP_START:
                key = "startup_start";
                break;
            case EventId.START_UP_GET_URL_SUCCESS:
                key = "checkpoint_start_geturl_success";
                break;
            case EventId.START_UP_APP_CONFIG_SUCCESS:
                key = "checkpoint_start_appconfig_success";
                break;
            case EventId.START_UP_H5_RESOURCE_HEAD:
                key = "checkpoint_start_h5_resource_head";
                break;
            case EventId.START_H5_RESOURCE_DOWN:
                key = "start_h5_resource_down";
                break;
            case EventId.START_UP_H5_LOAD_URL:
                key = "checkpoint_startup_h5_loadurl";
                break;
            case EventId.START_UP_H5_INIT_H5:
                key = "checkpoint_startup_h5_initH5";
                break;
            case EventId.START_UP_H5_PAGE_PREPARED:
                key = "checkpoint_startup_h5_page_prepared";
                break;
            // Id 13 sits apart from both the preview ids 1 to 7 and the start-up ids 18 to 26.
            case EventId.SHUTDOWN_H5_EVENT_ID:
                key = "checkpoint_live_shutdown_h5";
                break;
            case EventId.START_UP_H5_PAGE_UPDATES_DOWNLOAD:
                key = "Updates_Download";
                break;
            // The default rewrites id to -1 and keeps the empty key; for example, id 27 is built
            // as -1 with "".
            default:
                id = -1;
        }
        // The key also serves as the value argument, as in the other classes here.
        return new PreviewBridge(id, key, key);
    }

    /**
     * Values are not in declaration order; as switch labels they must stay distinct, so a new id
     * must avoid 1 to 7, 13, 18 to 26, 28 and 29.
     */
    public interface EventId {
        int PREVIEW_SDK_READY = 1;
        //开始录制
        int PREVIEW_START_RECORD_SUCCESS = 2;
        //开始上传录制文件
        int PREVIEW_START_UPLOAD_RECORDED_RESOURCES = 3;
        //预览获取token耗时
        int PREVIEW_GET_OSS_TOKEN = 4;
        //预览上传cos耗时
        int PREVIEW_UPLOAD_COS = 5;
        //预览文件上传状态更新
        int PREVIEW_UPDATE_FILE_UPLOAD_STATUS = 6;
        //预览文件上传成功耗时
        int PREVIEW_RECORDED_RESOURCES_UPLOAD_SUCCESS = 7;
        //直播课程h5预加载
        int PREVIEW_AB_COURSE = 28;
        //直播课程laya预加载
        int PREVIEW_LAYA_COURSE = 29;

        //入教室流程
        int START_UP_START = 18;

        //获取地址成功
        int START_UP_GET_URL_SUCCESS = 19;
        //开启直播H5配置
        int START_UP_APP_CONFIG_SUCCESS = 20;
        int START_UP_H5_RESOURCE_HEAD = 21;
        //下载资源耗时
        int START_H5_RESOURCE_DOWN = 22;
        //开始loadUrl加载H5
        int START_UP_H5_LOAD_URL = 23;
        //通知h5初始参数
        int START_UP_H5_INIT_H5 = 24;
        int START_UP_H5_PAGE_PREPARED = 25;
        //链接h5关闭直播
        int SHUTDOWN_H5_EVENT_ID = 13;
        //资源更新下载
        int START_UP_H5_PAGE_UPDATES_DOWNLOAD = 26;
    }
}
