/*
 * Records app-stability, login-failure, device-test, permission-popup and exception-unit events by
 * id through TrackEvent.recordEvent. eventOf switches over ids 1 to 48 and builds a new instance
 * whose key and value are the same string. Any other id keeps its number with an empty key.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

public class EventTracker3 extends TrackEvent {

    public EventTracker3(int id, String key, String value) {
        super(id, key, value);
    }

    public static void track(int id, Object... params) {
        eventOf(id).recordEvent(params);
    }

    private static EventTracker3 eventOf(int id) {
        String key = "";
        // Every constant from 1 to 48 has one case; case labels must stay distinct, so a new id
        // needs an unused number.
        switch (id) {
            // Id 1 sends rush_collapse, and ids 2 to 4 send the server and update keys, all in
            // lower snake case.
            case EventId.RUSH_COLLAPSE_ID:
                key = "rush_collapse";
                break;
            case EventId.SERVER_UNSTABLE_ID:
                key = "server_unstable";
                break;
            case EventId.UPDATE_TIME_ID:
                key = "update_time";
                break;
            case EventId.UPDATE_FAILED_ID:
                key = "update_failed";
                break;
            // Ids 5 to 8 send one *_failed key for each login or registration path.
            case EventId.MESSAGE_LOGIN_FAILED_EVENT_ID:
                key = "message_login_failed";
                break;
            case EventId.PASSWORD_LOGIN_FAILED_EVENT_ID:
                key = "password_login_failed";
                break;
            case EventId.WECHAT_LOGIN_FAILED_EVENT_ID:
                key = "wechat_login_failed";
                break;
            case EventId.REGISTRATION_FAILED_EVENT_ID:
                key = "registration_failed";
                break;
            // Ids 9 to 13 send the test keys; Network, Microphone and Courseware are capitalised,
            // while camera and speaker are not.
            case EventId.NETWORK_TEST_ID:
                key = "Network_test";
                break;
            case EventId.CAMERA_TEST_ID:
                key = "camera_test";
                break;
            case EventId.MICROPHONE_TEST_ID:
                key = "Microphone_test";
                break;
            case EventId.SPEAKER_TEST_ID:
                key = "speaker_test";
                break;
            case EventId.COURSEWARE_TEST_ID:
                key = "Courseware_test";
                break;
            // Id 14 sends API_Response; ids 15 and 16 send the liveAudio and liveVideo _Abnormal
            // keys.
            case EventId.API_RESPONSE_ID:
                key = "API_Response";
                break;
            case EventId.LIVEAUDIO_ABNORMAL_ID:
                key = "liveAudio_Abnormal";
                break;
            case EventId.LIVEVIDEO_ABNORMAL_ID:
                key = "liveVideo_Abnormal";
                break;
            // Ids 17 to 36 form five popup groups of four: the popup key, then _can, _cant and
            // _close.
            case EventId.CAMERA_NORMAL_POPUPS_ID:
                key = "camera_normal_popups";
                break;
            case EventId.CAMERA_NORMAL_POPUPS_CAN_ID:
                key = "camera_normal_popups_can";
                break;
            case EventId.CAMERA_NORMAL_POPUPS_CANT_ID:
                key = "camera_normal_popups_cant";
                break;
            case EventId.CAMERA_NORMAL_POPUPS_CLOSE_ID:
                key = "camera_normal_popups_close";
                break;
            case EventId.CAMERA_ABNORMAL_POPUPS_ID:
                key = "camera_abnormal_popups";
                break;
            case EventId.CAMERA_ABNORMAL_POPUPS_CAN_ID:
                key = "camera_abnormal_popups_can";
                break;
            case EventId.CAMERA_ABNORMAL_POPUPS_CANT_ID:
                key = "camera_abnormal_popups_cant";
                break;
            case EventId.CAMERA_ABNORMAL_POPUPS_CLOSE_ID:
                key = "camera_abnormal_popups_close";
                break;
            // Ids 25 to 28 use the loudspeaker_low stem; 25 is the popup key and 28 its _close.
            case EventId.LOUDSPEAKER_LOW_POPUPS_ID:
                key = "loudspeaker_low_popups";
                break;
            case EventId.LOUDSPEAKER_LOW_POPUPS_CAN_ID:
                key = "loudspeaker_low_popups_can";
                break;
            case EventId.LOUDSPEAKER_LOW_POPUPS_CANT_ID:
                key = "loudspeaker_low_popups_cant";
                break;
            case EventId.LOUDSPEAKER_LOW_POPUPS_CLOSE_ID:
                key = "loudspeaker_low_popups_close";
                break;
            case EventId.MICROPHONE_NORMAL_POPUPS_ID:
                key = "microphone_normal_popups";
                break;
            case EventId.MICROPHONE_NORMAL_POPUPS_CAN_ID:
                key = "microphone_normal_popups_can";
                break;
            case EventId.MICROPHONE_NORMAL_POPUPS_CANT_ID:
                key = "microphone_normal_popups_cant";
                break;
            case EventId.MICROPHONE_NORMAL_POPUPS_CLOSE_ID:
                key = "microphone_normal_popups_close";
                break;
            case EventId.MICROPHONE_ABNORMAL_POPUPS_ID:
                key = "microphone_abnormal_popups";
                break;
            case EventId.MICROPHONE_ABNORMAL_POPUPS_CAN_ID:
                key = "microphone_abnormal_popups_can";
                break;
            case EventId.MICROPHONE_ABNORMAL_POPUPS_CANT_ID:
                key = "microphone_abnormal_popups_cant";
                break;
            case EventId.MICROPHONE_ABNORMAL_POPUPS_CLOSE_ID:
                key = "microphone_abnormal_popups_close";
                break;
            // Ids 37 and 38 share the _online suffix.
            case EventId.ADVICE_BUTTON_ONLINE_ID:
                key = "advice_button_online";
                break;
            case EventId.ADVICE_ONLINE_ID:
                key = "advice_online";
                break;
            // Ids 39 to 42 pair compel with uncompel, first for exception_unit and then for its
            // return_ variant.
            case EventId.EXCEPTION_UNIT_COMPEL_ID:
                key = "exception_unit_compel";
                break;
            case EventId.EXCEPTION_UNIT_UNCOMPEL_ID:
                key = "exception_unit_uncompel";
                break;
            case EventId.RETURN_EXCEPTION_UNIT_COMPEL_ID:
                key = "return_exception_unit_compel";
                break;
            case EventId.RETURN_EXCEPTION_UNIT_UNCOMPEL_ID:
                key = "return_exception_unit_uncompel";
                break;
            // Ids 43 to 47 send consult, retest and check keys, with 45 to 47 ending in _card.
            case EventId.CONSULT_EXCEPTION_UNIT_ID:
                key = "consult_exception_unit";
                break;
            case EventId.RETEST_EXCEPTION_UNIT_ID:
                key = "retest_exception_unit";
                break;
            case EventId.CHECK_EXCEPTION_UNIT_CARD_ID:
                key = "check_exception_unit_card";
                break;
            case EventId.CONSULT_EXCEPTION_UNIT_CARD_ID:
                key = "consult_exception_unit_card";
                break;
            case EventId.RETEST_EXCEPTION_UNIT_CARD_ID:
                key = "retest_exception_unit_card";
                break;
            // Id 48 sends authorization, the same key that EventTracker sends for its id 54.
            case EventId.AUTHORIZATION_ID:
                key = "authorization";
                break;
            // An id such as 0 or 49 finds no case and is built with that number and an empty key.
            default:
                key = "";
        }
        return new EventTracker3(id, key, key);
    }

    /**
     * Ids run from 1 to 48 with no gaps, and each one has a case in eventOf.
     */
    public interface EventId {
        int RUSH_COLLAPSE_ID = 1;
        //服务器不稳定
        int SERVER_UNSTABLE_ID = 2;
        //升级时间
        int UPDATE_TIME_ID = 3;
        //升级失败
        int UPDATE_FAILED_ID = 4;
        //短信登录失败
        int MESSAGE_LOGIN_FAILED_EVENT_ID = 5;
        //密码登录失败
        int PASSWORD_LOGIN_FAILED_EVENT_ID = 6;
        //微信登录失败
        int WECHAT_LOGIN_FAILED_EVENT_ID = 7;
        //注册失败
        int REGISTRATION_FAILED_EVENT_ID = 8;
        //网络测试
        int NETWORK_TEST_ID = 9;
        //摄像头测试
        int CAMERA_TEST_ID = 10;
        //麦克风测试
        int MICROPHONE_TEST_ID = 11;
        //扬声器测试
        int SPEAKER_TEST_ID = 12;
        //课件测试
        int COURSEWARE_TEST_ID = 13;
        //API报文
        int API_RESPONSE_ID = 14;
        //课程音频异常
        int LIVEAUDIO_ABNORMAL_ID = 15;
        //课程视频异常
        int LIVEVIDEO_ABNORMAL_ID = 16;
        //摄像头权限提示弹窗
        int CAMERA_NORMAL_POPUPS_ID = 17;
        /**
         * Within each popup group the order is popup, _CAN, _CANT, _CLOSE, and the numbers rise by
         * one in that order.
         */
        int CAMERA_NORMAL_POPUPS_CAN_ID = 18;//使用
        int CAMERA_NORMAL_POPUPS_CANT_ID = 19;//点击我不想使用摄像头
        int CAMERA_NORMAL_POPUPS_CLOSE_ID = 20;//点击关闭窗口
        int CAMERA_ABNORMAL_POPUPS_ID = 21;//权限异常
        int CAMERA_ABNORMAL_POPUPS_CAN_ID = 22;
        int CAMERA_ABNORMAL_POPUPS_CANT_ID = 23;
        int CAMERA_ABNORMAL_POPUPS_CLOSE_ID = 24;
        //声音权限
        int LOUDSPEAKER_LOW_POPUPS_ID = 25;
        int LOUDSPEAKER_LOW_POPUPS_CAN_ID = 26;
        int LOUDSPEAKER_LOW_POPUPS_CANT_ID = 27;
        int LOUDSPEAKER_LOW_POPUPS_CLOSE_ID = 28;
        //麦克风权限
        int MICROPHONE_NORMAL_POPUPS_ID = 29;
        int MICROPHONE_NORMAL_POPUPS_CAN_ID = 30;
        int MICROPHONE_NORMAL_POPUPS_CANT_ID = 31;
        int MICROPHONE_NORMAL_POPUPS_CLOSE_ID = 32;
        int MICROPHONE_ABNORMAL_POPUPS_ID = 33;
        int MICROPHONE_ABNORMAL_POPUPS_CAN_ID = 34;
        int MICROPHONE_ABNORMAL_POPUPS_CANT_ID = 35;
        int MICROPHONE_ABNORMAL_POPUPS_CLOSE_ID = 36;
        //意见咨询
        int ADVICE_BUTTON_ONLINE_ID = 37;
        int ADVICE_ONLINE_ID = 38;
        int EXCEPTION_UNIT_COMPEL_ID = 39;//强制
        int EXCEPTION_UNIT_UNCOMPEL_ID = 40;//非强制
        int RETURN_EXCEPTION_UNIT_COMPEL_ID = 41;
        int RETURN_EXCEPTION_UNIT_UNCOMPEL_ID = 42;
        int CONSULT_EXCEPTION_UNIT_ID = 43;
        int RETEST_EXCEPTION_UNIT_ID = 44;
        int CHECK_EXCEPTION_UNIT_CARD_ID = 45;
        int CONSULT_EXCEPTION_UNIT_CARD_ID = 46;
        int RETEST_EXCEPTION_UNIT_CARD_ID = 47;
        int AUTHORIZATION_ID = 48;//授权
    }
}
