/*
 * Records failure-report and makeup events by id through TrackEvent.recordEvent. eventOf maps ids
 * 1 to 11 to fixed keys and builds a new NewStageBridge, whose constructor passes the key as both
 * key and value. Other ids keep their number with an empty key.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

public class NewStageBridge extends TrackEvent {

    public NewStageBridge(int id, String key) {
        super(id, key, key);
    }

    public static void track(int id, Object... params) {
        eventOf(id).recordEvent(params);
    }

    private static NewStageBridge eventOf(int id) {
        String key = "";
        switch (id) {
            case EventId.REPORT_PAGE_CLICK:
                key = "click_failureReport";
                break;
            case EventId.REPORT_PAGE_CLICK_CONSULT:
                key = "itConsultation";
                break;
            case EventId.REPORT_PAGE_CLICK_TAKE_PHOTO:
                key = "takePhoto";
                break;
            case EventId.REPORT_PAGE_SPEECH_ANALYSIS:
                key = "speech_analysis";
                break;
            // Ids 5 and 6 send Rp_ prefixed keys, while 7 and 8 send last_makeup and
            // nextlevel_makeup in lower case.
            case EventId.MAKE_UP_PAGE_CLICK_REPORT:
                key = "Rp_reportBtnClick";
                break;
            case EventId.MAKE_UP_PAGE_CLICK_DOQUESTION:
                key = "Rp_questionBtnClick";
                break;
            case EventId.LAST_MAKEUP:
                key = "last_makeup";
                break;
            case EventId.NEXTLEVEL_MAKEUP:
                key = "nextlevel_makeup";
                break;
            case EventId.FINISH_MAKEUP:
                key = "finishMakeup";
                break;
            case EventId.REPEAT_DOING_FINISH_MAKE_UP_WINDOW:
                key = "redo_finish_Makeup_window";
                break;
            // Id 11 sends doMakeup, the same key as EventTracker id 17.
            case EventId.DO_MAKE_UP:
                key = "doMakeup";
                break;
            // Any id outside 1 to 11 gets an empty key, and its number is left unchanged.
            default:
                key = "";
        }
        return new NewStageBridge(id, key);
    }

    public interface EventId {
        //点击失败报告
        int REPORT_PAGE_CLICK = 1;
        //点击我的咨询
        int REPORT_PAGE_CLICK_CONSULT = 2;
        //点击一题拍照
        int REPORT_PAGE_CLICK_TAKE_PHOTO = 3;
        //语音分析
        int REPORT_PAGE_SPEECH_ANALYSIS = 4;
        //点击报告
        int MAKE_UP_PAGE_CLICK_REPORT = 5;
        //点击返回做题
        int MAKE_UP_PAGE_CLICK_DOQUESTION = 6;
        //补上个级别Makeup
        int LAST_MAKEUP = 7;
        //补下个级别Makeup
        int NEXTLEVEL_MAKEUP = 8;
        //点击makeup完成
        int FINISH_MAKEUP = 9;
        //重做的时候点做完makeup提示
        int REPEAT_DOING_FINISH_MAKE_UP_WINDOW = 10;
        /**
         * Id 11 closes the range 1 to 11; a new id needs a case in eventOf too, or it records with
         * an empty key.
         */
        int DO_MAKE_UP=11;
    }
}
