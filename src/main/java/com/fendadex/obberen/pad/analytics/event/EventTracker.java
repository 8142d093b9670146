/*
 * Turns integer event ids into EventTracker instances with a string key and passes the caller's
 * params to TrackEvent's begin, end or record methods. Each static call runs eventOf, which looks
 * the id up in a switch over the EventId constants. It then builds a fresh instance whose key and
 * value are the same string. An id with no case is rewritten to -1 with an empty key before the
 * instance is built, so it still reaches TrackEvent. Nothing is kept between calls; begin and end
 * for one id create separate instances.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

public class EventTracker extends TrackEvent {

    public EventTracker(int id, String key, String value) {
        super(id, key, value);
    }

    public static void begin(int id) {
        // Sends a one-element array holding null rather than an empty array, so beginEvent sees
        // params.length of 1.
        eventOf(id).beginEvent(new Object[]{null});
    }

    /**
     * end and track forward the caller's params unchanged; with no extra arguments Java passes an
     * empty array.
     */
    public static void end(int id, Object... params) {
        eventOf(id).endEvent(params);
    }

    public static void track(int id, Object... params) {
        eventOf(id).recordEvent(params);
    }

    /**
     * Builds a new EventTracker on every call; the switch only chooses the key, and only the
     * default case changes id.
     */
    private static EventTracker eventOf(int id) {
        String key = "";
        switch (id) {
            // Ids 1 and 2 send register_success and login_success; the key strings, not the
            // constant names, are what is passed on.
            case EventId.STUDENT_LOGIN_EVENT_ID:
                key = "register_success";
                break;
            case EventId.CLASS_INTO_EVENT_ID:
                key = "login_success";
                break;
            // Ids 3 to 21 are the keys without a suffix, and the _classCard, _classDetail and
            // _TaskCard groups below reuse several of them with a suffix.
            case EventId.CLASS_INTO_CLASSROOM_EVENT_ID:
                key = "classInto";
                break;
            case EventId.CLASS_DO_AIPRACTICEEVA_EVENT_ID:
                key = "doAiPreeva";
                break;
            case EventId.CLASS_FINISHAIPRACTICEEVA_EVENT_ID:
                key = "finishAiPreeva";
                break;
            // Id 6 sends doAiPracticeeva and id 7 sends finishAiPracticeeva with no card suffix.
            case EventId.CLASS_DO_AI_PRACTICE_EVA_EVENT_ID:
                key = "doAiPracticeeva";
                break;
            case EventId.CLASS_FINISHAIPRACTICEEVA_ClASSCARD_EVENT_ID:
                key = "finishAiPracticeeva";
                break;
            case EventId.CLASS_DO_MATCHTEST_EVENT_ID:
                key = "doMatchTest";
                break;
            case EventId.CLASS_DO_SUBJECTTTEST_EVENT_ID:
                key = "doSubjectTest";
                break;
            case EventId.CLASS_DO_STAGETEST_EVENT_ID:
                key = "doStageTest";
                break;
            case EventId.CLASS_FINISH_MATCHTEST_EVENT_ID:
                key = "finishMatchTest";
                break;
            case EventId.CLASS_FINISH_SUBJECTTEST_EVENT_ID:
                key = "finishSubjectTest";
                break;
            case EventId.CLASS_FINISH_STAGETEST_EVENT_ID:
                key = "finishStageTest";
                break;
            case EventId.CLASS_DO_REVIEWLESSONS_EVENT_ID:
                key = "doReviewLessons";
                break;
            case EventId.CLASS_FINISH_REVIEWLESSONS_EVENT_ID:
                key = "finishReviewLessons";
                break;
            // Id 16 sends OrderMakeup with a capital O, and its variants at 28 and 36 keep that
            // spelling.
            case EventId.CLASS_DO_ORDERMAKEUP_EVENT_ID:
                key = "OrderMakeup";
                break;
            // Id 17 sends doMakeup, the same key that NewStageBridge sends for its id 11.
            case EventId.CLASS_DO_MAKEUP_EVENT_ID:
                key = "doMakeup";
                break;
            case EventId.CLASS_DO_SUMMARY_EVENT_ID:
                key = "doSummary";
                break;
            case EventId.CLASS_DO_COURSEWARE_EVENT_ID:
                key = "doCourseware";
                break;
            case EventId.PLAYBACK_Effective_EVENT_ID:
                key = "playback_Effective";
                break;
            case EventId.PLAYBACK_EVENT_ID:
                key = "playback";
                break;
            // Ids 22 to 29 send keys with a _classCard suffix; 29, whose constant says MAKE, sends
            // doMakeup_classCard.
            case EventId.CLASS_DO_AIPRACTICEEVA_CLASSCARD_EVENT_ID:
                key = "doAiPreeva_classCard";
                break;
            case EventId.CLASS_INTO_CLASSCARD_EVENT_ID:
                key = "classInto_classCard";
                break;
            case EventId.CLASS_DO_AIPRACTICEEVA_ClASSCARD_EVENT_ID:
                key = "doAiPracticeeva_classCard";
                break;
            case EventId.CLASS_DO_COURSEWARE_CLASSCARD_EVENT_ID:
                key = "doCourseware_classCard";
                break;
            case EventId.CLASS_DO_SUMMARY_CLASSCARD_EVENT_ID:
                key = "doSummary_classCard";
                break;
            case EventId.PLAYBACK_CLASSCARD_EVENT_ID:
                key = "playback_classCard";
                break;
            case EventId.CLASS_ORDERMAKEUP_CLASSCARD_EVENT_ID:
                key = "OrderMakeup_classCard";
                break;
            case EventId.CLASS_DO_MAKE_CLASSCARD_EVENT_ID:
                key = "doMakeup_classCard";
                break;
            // Ids 30 to 37 send the _classDetail variants; id 32, whose constant names TASKCARD,
            // sends doAiPracticeeva_classDetail.
            case EventId.CLASS_DO_AIPRACTICEEVA_CLASSDETAIL_EVENT_ID:
                key = "doAiPreeva_classDetail";
                break;
            case EventId.CLASS_INTO_CLASSDETAIL_EVENT_ID:
                key = "classInto_classDetail";
                break;
            case EventId.CLASS_DO_AIPRACTICEEVA_TASKCARD_EVENT_ID:
                key = "doAiPracticeeva_classDetail";
                break;
            case EventId.CLASS_DO_COURSEWARE_CLASSDETAIL_EVENT_ID:
                key = "doCourseware_classDetail";
                break;
            case EventId.CLASS_DO_SUMMARY_CLASSDETAIL_EVENT_ID:
                key = "doSummary_classDetail";
                break;
            case EventId.PLAYBACK_CLASSDETAIL_EVENT_ID:
                key = "playback_classDetail";
                break;
            case EventId.CLASS_ORDERMAKEUP_CLASSDETAIL_EVENT_ID:
                key = "OrderMakeup_classDetail";
                break;
            case EventId.CLASS_DO_MAKE_CLASSDETAIL_EVENT_ID:
                key = "doMakeup_classDetail";
                break;
            // Ids 38 to 40 send _TaskCard keys; 38 and 40 are the constants ending in 1 and 2.
            case EventId.CLASS_DO_AIPRACTICEEVA_TASKCARD_EVENT_ID1:
                key = "doAiPreeva_TaskCard";
                break;
            case EventId.CLASS_INTO_TASKCARD_EVENT_ID:
                key = "classInto_TaskCard";
                break;
            case EventId.CLASS_DO_AIPRACTICEEVA_TASKCARD_EVENT_ID2:
                key = "doAiPracticeeva_TaskCard";
                break;
            // Ids 41 and 42 share finishSubjectTest and differ only by the _TestCard and _TaskCard
            // suffixes.
            case EventId.CLASS_FINISH_SUBJECTTEST_TESTCARD_EVENT_ID:
                key = "finishSubjectTest_TestCard";
                break;
            case EventId.CLASS_FINISH_SUBJECTTEST_TASKCARD_EVENT_ID:
                key = "finishSubjectTest_TaskCard";
                break;
            case EventId.CLASS_DO_REVIEWLESSONS_REVIEWCARD_EVENT_ID:
                key = "doReviewLessons_ReviewCard";
                break;
            // Ids 44 and 45 share the entranceTestReport stem, one with a button_click_ prefix and
            // one with time_.
            case EventId.ENTRANCE_TEST_REPORT_EVENT_ID:
                key = "button_click_entranceTestReport";
                break;
            case EventId.ENTRANCE_TEST_REPORT_TIME_EVENT_ID:
                key = "time_entranceTestReport";
                break;
            // Ids 46 to 50 send keys spelled exactly like their constants.
            case EventId.tap_voiceSwitch:
                key = "tap_voiceSwitch";
                break;
            case EventId.tap_exitRoom:
                key = "tap_exitRoom";
                break;
            case EventId.tap_askHelp:
                key = "tap_askHelp";
                break;
            case EventId.tap_protectEyes:
                key = "tap_protectEyes";
                break;
            case EventId.tap_refreshData:
                key = "tap_refreshData";
                break;
            // Id 51 sends Exposure_studentRoom with a capital E, unlike its constant.
            case EventId.exposure_studentRoom:
                key = "Exposure_studentRoom";
                break;
            case EventId.Evaluation_course:
                key = "Evaluation_course";
                break;
            case EventId.Introduction_coursecard:
                key = "Introduction_coursecard";
                break;
            // Id 54 sends authorization, the same key that EventTracker3 sends for its id 48.
            case EventId.authorization:
                key = "authorization";
                break;
            // Id 55 sends lowercase activation and id 56 sends Active, so the two do not share a
            // key.
            case EventId.Activation:
                key = "activation";
                break;
            case EventId.OpenStudentRoom:
                key = "Active";
                break;
            // Ids 57 and 58 share the littleteacher stem, with button_click_ and time_ prefixes.
            case EventId.buttonClick_littleteacher:
                key = "button_click_littleteacher";
                break;
            case EventId.duration_littleteacher:
                key = "time_littleteacher";
                break;
            case EventId.time_skiphomework:
                key = "time_skiphomework";
                break;
            // Id 60 sends homework_result in snake case, and id 61 sends channelAppDownload.
            case EventId.Homeworkresult:
                key = "homework_result";
                break;
            case EventId.YSP_download:
                key = "channelAppDownload";
                break;
            // Ids 62 to 66 send keys spelled unlike their constant names, for example dropOut for
            // 63 and touchTimesStartupSage for 64.
            case EventId.exit_confirm:
                key = "confirmExit";
                break;
            case EventId.exit_failed:
                key = "dropOut";
                break;
            case EventId.Click_start_page:
                key = "touchTimesStartupSage";
                break;
            case EventId.advertising_skip:
                key = "advertisingSpaceSkipping";
                break;
            case EventId.Clickadvertising:
                key = "clickAdvertisingSpace";
                break;
            // Ids 67 to 72 send camel-case keys that differ from their constant names, for example
            // wrongQuestionsAndAnswer for 69.
            case EventId.special_evaluation_modal:
                key = "specialTopicEvaluationWrongQuestion";
                break;
            case EventId.special_evaluation_escape:
                key = "specialTopicEvaluationWrongQuit";
                break;
            case EventId.Exercise_deep_end:
                key = "wrongQuestionsAndAnswer";
                break;
            case EventId.Exercise_free:
                key = "dropOutOfFreePractice";
                break;
            case EventId.Exercise_Preview_deep_end:
                key = "previewQuestionsAndAnswer";
                break;
            case EventId.Exercise_answersheet:
                key = "viewAnswerDetails";
                break;
            // Ids 73 and 74 send studentReset_state and time_entranceStageTest, again unlike their
            // constant names.
            case EventId.Status_remote_setting:
                key = "studentReset_state";
                break;
            case EventId.Arrival_time:
                key = "time_entranceStageTest";
                break;
            // Ids 75 to 79 send Upper_snake keys, for example Login_Active for 77 and
            // One_click_login for 79.
            case EventId.Third_party_login:
                key = "Other_ways_login";
                break;
            case EventId.Close_log_page:
                key = "Close_One_click_login";
                break;
            case EventId.Log_login:
                key = "Login_Active";
                break;
            case EventId.Log_registered:
                key = "Registration_Submit";
                break;
            case EventId.Fast_login:
                key = "One_click_login";
                break;
            // Ids 80 and 81 share the AiHelper stem, with tap_ and trigger_ prefixes.
            case EventId.AI_Robot:
                key = "tap_AiHelper";
                break;
            case EventId.AI_Robot_exposure:
                key = "trigger_AiHelper";
                break;
            // Id 82 sends Leave_Process_BeforeClass, and ids 83 and 84 send check_parents and
            // answer_parentsCheck.
            case EventId.exit_appointment_class:
                key = "Leave_Process_BeforeClass";
                break;
            case EventId.parent_ommet:
                key = "check_parents";
                break;
            case EventId.parent_ommet_selected:
                key = "answer_parentsCheck";
                break;
            // Id 85 sends new_Complete_Information and id 86 sends complete_Information; the two
            // differ only by the new_ prefix.
            case EventId.perfect_personal_information:
                key = "new_Complete_Information";
                break;
            case EventId.perfect_personal_information_click:
                key = "complete_Information";
                break;
            // Ids 87 and 88 send crading_Evaluation_Consultation and homework_reportdetail.
            case EventId.Video_evaluation:
                key = "crading_Evaluation_Consultation";
                break;
            case EventId.homework_show_details:
                key = "homework_reportdetail";
                break;
            // Ids 89 and 90 share the judge_cloud_ prefix.
            case EventId.YSP_speed_test:
                key = "judge_cloud_download_speed";
                break;
            case EventId.YSP_network_test:
                key = "judge_cloud_total";
                break;
            // Id 91 extends the One_click_login key of id 79 with _Pop_up_window.
            case EventId.fast_pop_up_window:
                key = "One_click_login_Pop_up_window";
                break;
            case EventId.agreement_pop_up_window:
                key = "view_UserAgreement";
                break;
            // Ids 93 to 95 send jumptoParentRoom, clickClosetoParent and clickParentRoomExit.
            case EventId.Into_parent_client:
                key = "jumptoParentRoom";
                break;
            case EventId.Close_parent_client:
                key = "clickClosetoParent";
                break;
            case EventId.exit_parent_client:
                key = "clickParentRoomExit";
                break;
            // Ids 96 to 101 are named KEY_VIDEO_* but send keys such as
            // Improve_personal_data_page, voice_code and sharing_process; only the key string is
            // passed on.
            case EventId.KEY_VIDEO_LOAD_START:
                key = "Improve_personal_data_page";
                break;
            case EventId.KEY_VIDEO_EXER_START:
                key = "Improve_personal_data";
                break;
            case EventId.KEY_VIDEO_IS_SHOW:
                key = "log_off_personal_data_page";
                break;
            case EventId.KEY_VIDEO_IS_TAP_QUESTION:
                key = "park_dailychlngGuideVideoPlayed";
                break;
            case EventId.KEY_VIDEO_IS_TAP_BTN_DOT:
                key = "voice_code";
                break;
            case EventId.KEY_VIDEO_IS_FIRST_SHOW:
                key = "sharing_process";
                break;
            // Any id outside 1 to 101, such as 0 or 102, has no case; it becomes -1 with an empty
            // key.
            default:
                id = -1;
                break;
        }
        // The key is passed as both key and value to TrackEvent.
        return new EventTracker(id, key, key);
    }

    /**
     * Ids run from 1 to 101 without gaps, and each one has a case in eventOf; as case labels they
     * must stay distinct, or the switch will not compile.
     */
    public interface EventId {
        int STUDENT_LOGIN_EVENT_ID = 1;
        int CLASS_INTO_EVENT_ID = 2;
        int CLASS_INTO_CLASSROOM_EVENT_ID = 3; //进入教室
        int CLASS_DO_AIPRACTICEEVA_EVENT_ID = 4; //进行AI
        int CLASS_FINISHAIPRACTICEEVA_EVENT_ID = 5; //完成ai
        int CLASS_DO_AI_PRACTICE_EVA_EVENT_ID = 6;
        int CLASS_FINISHAIPRACTICEEVA_ClASSCARD_EVENT_ID = 7;
        int CLASS_DO_MATCHTEST_EVENT_ID = 8;
        int CLASS_DO_SUBJECTTTEST_EVENT_ID = 9;
        int CLASS_DO_STAGETEST_EVENT_ID = 10;
        int CLASS_FINISH_MATCHTEST_EVENT_ID = 11; //完成匹配题
        int CLASS_FINISH_SUBJECTTEST_EVENT_ID = 12;
        int CLASS_FINISH_STAGETEST_EVENT_ID = 13;
        int CLASS_DO_REVIEWLESSONS_EVENT_ID = 14; //进行复习课
        int CLASS_FINISH_REVIEWLESSONS_EVENT_ID = 15; //完成
        int CLASS_DO_ORDERMAKEUP_EVENT_ID = 16; //订阅补课
        int CLASS_DO_MAKEUP_EVENT_ID = 17;
        int CLASS_DO_SUMMARY_EVENT_ID = 18;
        int CLASS_DO_COURSEWARE_EVENT_ID = 19;
        int PLAYBACK_Effective_EVENT_ID = 20;
        int PLAYBACK_EVENT_ID = 21; //回放
        int CLASS_DO_AIPRACTICEEVA_CLASSCARD_EVENT_ID = 22;
        int CLASS_INTO_CLASSCARD_EVENT_ID = 23;
        int CLASS_DO_AIPRACTICEEVA_ClASSCARD_EVENT_ID = 24;
        int CLASS_DO_COURSEWARE_CLASSCARD_EVENT_ID = 25;
        int CLASS_DO_SUMMARY_CLASSCARD_EVENT_ID = 26;
        int PLAYBACK_CLASSCARD_EVENT_ID = 27;
        int CLASS_ORDERMAKEUP_CLASSCARD_EVENT_ID = 28;
        int CLASS_DO_MAKE_CLASSCARD_EVENT_ID = 29;
        int CLASS_DO_AIPRACTICEEVA_CLASSDETAIL_EVENT_ID = 30;
        int CLASS_INTO_CLASSDETAIL_EVENT_ID = 31;
        int CLASS_DO_AIPRACTICEEVA_TASKCARD_EVENT_ID = 32;
        int CLASS_DO_COURSEWARE_CLASSDETAIL_EVENT_ID = 33;
        int CLASS_DO_SUMMARY_CLASSDETAIL_EVENT_ID = 34;
        int PLAYBACK_CLASSDETAIL_EVENT_ID = 35;
        int CLASS_ORDERMAKEUP_CLASSDETAIL_EVENT_ID = 36;
        int CLASS_DO_MAKE_CLASSDETAIL_EVENT_ID = 37;
        int CLASS_DO_AIPRACTICEEVA_TASKCARD_EVENT_ID1 = 38;
        int CLASS_INTO_TASKCARD_EVENT_ID = 39; //进入课程
        int CLASS_DO_AIPRACTICEEVA_TASKCARD_EVENT_ID2 = 40;
        int CLASS_FINISH_SUBJECTTEST_TESTCARD_EVENT_ID = 41;
        int CLASS_FINISH_SUBJECTTEST_TASKCARD_EVENT_ID = 42;
        int CLASS_DO_REVIEWLESSONS_REVIEWCARD_EVENT_ID = 43;

        int ENTRANCE_TEST_REPORT_EVENT_ID = 44;
        int ENTRANCE_TEST_REPORT_TIME_EVENT_ID = 45;

        int tap_voiceSwitch = 46;//声音
        int tap_exitRoom = 47; //离开教室
        int tap_askHelp = 48; //寻求帮助
        int tap_protectEyes = 49; //护眼
        int tap_refreshData = 50; //刷新
        int exposure_studentRoom = 51;
        int Evaluation_course = 52; //进行课程评估
        int Introduction_coursecard = 53;
        int authorization = 54; //授权
        int Activation = 55; //激活
        int OpenStudentRoom = 56;
        int buttonClick_littleteacher = 57;
        int duration_littleteacher = 58;
        int time_skiphomework = 59; //跳过作业
        int Homeworkresult = 60; //点击作业结果log
        int YSP_download = 61;
        int exit_confirm = 62;
        int exit_failed = 63;
        int Click_start_page = 64; //启动页点击以及次数
        int advertising_skip = 65;
        int Clickadvertising = 66; //广告页点击
        int special_evaluation_modal = 67; //专项评估答题弹窗
        int special_evaluation_escape = 68; //专项评估答题退出页面数据
        int Exercise_deep_end = 69;
        int Exercise_free = 70; //习题退出
        int Exercise_Preview_deep_end = 71;
        int Exercise_answersheet = 72; //答题卡查看解析
        int Status_remote_setting = 73;
        int Arrival_time = 74;
        int Third_party_login = 75; //其他方式登录
        int Close_log_page = 76; //关闭一键登录页面
        int Log_login = 77; //登录页面点击登录
        int Log_registered = 78; //登录页面点击注册按钮
        int Fast_login = 79; //登录页面点击一键登录按钮
        int AI_Robot = 80;//用户点击AI机器人入口
        int AI_Robot_exposure = 81;//用户曝光AI机器人入口
        int exit_appointment_class = 82;//离开 预约上课 页面流程
        int parent_ommet = 83;//选择家长不在页面交互
        int parent_ommet_selected = 84;//用户选择家长不在页面交互
        int perfect_personal_information = 85;//弹窗引导
        int perfect_personal_information_click = 86;//用户点击引导弹窗
        int Video_evaluation = 87;//评价咨询
        int homework_show_details = 88;//查看作业详情
        int YSP_speed_test = 89; //云播网络测试-测速
        int YSP_network_test = 90; //云播网络测试-总结果
        int fast_pop_up_window = 91; //快捷登录弹窗
        int agreement_pop_up_window = 92; //查看用户协议弹窗
        int Into_parent_client = 93; //进入家长端
        int Close_parent_client = 94; //关闭家长端
        int exit_parent_client = 95; //退出家长端

        /**
         * Ids 96 to 101 close the range; a new id needs both a constant here and a case in
         * eventOf, or it is tracked as -1.
         */
        int KEY_VIDEO_LOAD_START = 96;
        int KEY_VIDEO_EXER_START = 97;
        int KEY_VIDEO_IS_SHOW = 98;
        int KEY_VIDEO_IS_TAP_QUESTION = 99;
        int KEY_VIDEO_IS_TAP_BTN_DOT = 100;
        int KEY_VIDEO_IS_FIRST_SHOW = 101;
    }
}
