/*
 * Turns an integer page code into a PageEvent that carries that code plus a fixed key and value
 * string, then calls TrackEvent's beginEvent, endEvent or recordEvent on it. The six static
 * methods form three pairs, one per operation, each with and without a trailing Object array. All
 * of them go through resolve, which builds a new instance on each call, so this class keeps no
 * state between calls. Known codes keep their number; any other code becomes -1 with empty strings
 * and is still passed on.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

/**
 * Adds no fields; code, key and value go to TrackEvent's constructor, and each static method acts
 * only on the instance resolve has just built.
 */
public class PageEvent extends TrackEvent {

    /**
     * 构造方法
     *
     * @param eventKey   一级标识
     * @param eventValue 二级标识
     */
    public PageEvent(int requestCode, String eventKey, String eventValue) {
        // Public, unlike ExtraEvent's private constructor, so an event can also be built with any
        // code and strings outside the table in resolve.
        super(requestCode, eventKey, eventValue);
    }


    /**
     * Calls beginEvent with no arguments on a throwaway instance. A later trackEventSecond with
     * the same code acts on a different PageEvent object, so any pairing of begin and end cannot
     * rest on object identity.
     */
    public static void trackEvent(int code) {
        resolve(code).beginEvent();
    }
    /**
     * Forwards the varargs array as is; a call with no extra objects passes an empty array, while
     * an explicit null array reaches beginEvent as null.
     */
    public static void trackEventWith(int code, Object... objects) {
        resolve(code).beginEvent(objects);
    }
    /**
     * Despite the name, this is the endEvent step, called with no arguments.
     */
    public static void trackEventSecond(int code) {
        resolve(code).endEvent();
    }
    /**
     * Calls endEvent with the caller's objects forwarded unchanged.
     */
    public static void trackEventSecondWith(int code, Object... objects) {
        resolve(code).endEvent(objects);
    }
    /**
     * This method and trackEventLastWith are the only ones here that reach recordEvent; the begin
     * and end variants never do.
     */
    public static void trackEventLast(int code) {
        resolve(code).recordEvent();
    }
    /**
     * For example, trackEventLastWith(117, x) records on an event with code 117, key courseTime
     * and value time_courseTime, passing x inside the array.
     */
    public static void trackEventLastWith(int code, Object... objects) {
        resolve(code).recordEvent(objects);
    }


    /**
     * 根据 requestCode 获取对应的 Event
     */
    private static PageEvent resolve(int requestCode) {

        // Every case overwrites both strings before constructing its event, and the default passes
        // its own empty literals, so these initial values never reach a constructor.
        String eventKey = "", eventValue = "";
        // Every branch, default included, assigns this variable, so resolve never returns null and
        // callers use the result without a check.
        PageEvent event = null;

        // Labels are not in numeric order: 124 sits between 95 and 96, and 67, 70, 122, 123, 127,
        // 125 and 886 come after 121. The switch picks by value, so order has no effect, and a
        // duplicate label would fail to compile, which keeps one mapping per code.
        switch (requestCode) {
            // Each case passes its own label as the code, so a known code comes through unchanged;
            // e.g. trackEvent(1) begins an event with code 1, key activityTime and value
            // open_activityTime.
            case 1:
                eventKey = "activityTime";
                eventValue = "open_activityTime";
                event = new PageEvent(1, eventKey, eventValue);
                break;

            // Codes 1 to 3 use open_ values, while 5 through 20 all use tap_.
            case 2:
                eventKey = "activityFail";
                eventValue = "open_activityFail";
                event = new PageEvent(2, eventKey, eventValue);
                break;

            case 3:
                eventKey = "openingView";
                eventValue = "open_openingView";
                event = new PageEvent(3, eventKey, eventValue);
                break;

            // Most values add a tap_, open_ or time_ prefix to a name that is usually the key, as
            // inOpening becomes time_inOpening.
            case 4:
                eventKey = "inOpening";
                eventValue = "time_inOpening";
                event = new PageEvent(4, eventKey, eventValue);
                break;

            case 5:
                eventKey = "openingSkip";
                eventValue = "tap_openingSkip";
                event = new PageEvent(5, eventKey, eventValue);
                break;

            case 6:
                eventKey = "registerBoard";
                eventValue = "tap_registerBoard";
                event = new PageEvent(6, eventKey, eventValue);
                break;

            // Here the value is not prefix plus key: registerUser maps to tap_register, so neither
            // string can be derived from the other.
            case 7:
                eventKey = "registerUser";
                eventValue = "tap_register";
                event = new PageEvent(7, eventKey, eventValue);
                break;

            case 8:
                eventKey = "registerQuit";
                eventValue = "tap_registerQuit";
                event = new PageEvent(8, eventKey, eventValue);
                break;

            // Codes 9 through 15 run without gaps, and each has its own login-related key and
            // value.
            case 9:
                eventKey = "loginUser";
                eventValue = "tap_loginUser";
                event = new PageEvent(9, eventKey, eventValue);
                break;

            case 10:
                eventKey = "loginLessNumber";
                eventValue = "tap_loginLessNumber";
                event = new PageEvent(10, eventKey, eventValue);
                break;

            case 11:
                eventKey = "loginMoreNumber";
                eventValue = "tap_loginMoreNumber";
                event = new PageEvent(11, eventKey, eventValue);
                break;

            case 12:
                eventKey = "textLogin";
                eventValue = "tap_textLogin";
                event = new PageEvent(12, eventKey, eventValue);
                break;

            case 13:
                eventKey = "passwordLogin";
                eventValue = "tap_passwordLogin";
                event = new PageEvent(13, eventKey, eventValue);
                break;

            case 14:
                eventKey = "WechatLogin";
                eventValue = "tap_WechatLogin";
                event = new PageEvent(14, eventKey, eventValue);
                break;

            case 15:
                eventKey = "loginFail";
                eventValue = "tap_loginFail";
                event = new PageEvent(15, eventKey, eventValue);
                break;

            case 16:
                eventKey = "finishInfo";
                eventValue = "tap_finishInfo";
                event = new PageEvent(16, eventKey, eventValue);
                break;

            case 17:
                eventKey = "defaultInfo";
                eventValue = "tap_defaultInfo";
                event = new PageEvent(17, eventKey, eventValue);
                break;

            case 18:
                eventKey = "ageEdit";
                eventValue = "tap_ageEdit";
                event = new PageEvent(18, eventKey, eventValue);
                break;

            case 19:
                eventKey = "gradeEdit";
                eventValue = "tap_gradeEdit";
                event = new PageEvent(19, eventKey, eventValue);
                break;

            case 20:
                eventKey = "nameEdit";
                eventValue = "tap_nameEdit";
                event = new PageEvent(20, eventKey, eventValue);
                break;

            // There is no case for 21, 23, 28, 29 or 32, so those codes fall to the default and
            // come back as -1. Code 22 is one of six time_ values here, alongside 4, 52, 78, 99
            // and 117.
            case 22:
                eventKey = "inGuide";
                eventValue = "time_inGuide";
                event = new PageEvent(22, eventKey, eventValue);
                break;

            // Codes 24 to 27 form a short run between the gaps at 23 and at 28 and 29.
            case 24:
                eventKey = "personalInfo";
                eventValue = "tap_personalInfo";
                event = new PageEvent(24, eventKey, eventValue);
                break;

            case 25:
                eventKey = "personalInfoEdit";
                eventValue = "tap_personalInfoEdit";
                event = new PageEvent(25, eventKey, eventValue);
                break;

            case 26:
                eventKey = "coursePreview";
                eventValue = "tap_coursePreview";
                event = new PageEvent(26, eventKey, eventValue);
                break;

            case 27:
                eventKey = "evaluateEnter";
                eventValue = "tap_evaluateEnter";
                event = new PageEvent(27, eventKey, eventValue);
                break;

            case 30:
                eventKey = "courseSchedule";
                eventValue = "tap_courseSchedule";
                event = new PageEvent(30, eventKey, eventValue);
                break;

            // Code 31 also appears in ExtraEvent with different strings, so the same number names
            // different events depending on which class resolves it.
            case 31:
                eventKey = "conceptView";
                eventValue = "tap_conceptView";
                event = new PageEvent(31, eventKey, eventValue);
                break;

            // Codes 33 through 61 form one unbroken run, each resolving to its own case.
            case 33:
                eventKey = "prepareTask";
                eventValue = "tap_prepareTask";
                event = new PageEvent(33, eventKey, eventValue);
                break;

            case 34:
                eventKey = "classTask";
                eventValue = "tap_classTask";
                event = new PageEvent(34, eventKey, eventValue);
                break;

            case 35:
                eventKey = "previewTask";
                eventValue = "tap_previewTask";
                event = new PageEvent(35, eventKey, eventValue);
                break;

            case 36:
                eventKey = "homeworkTask";
                eventValue = "tap_homeworkTask";
                event = new PageEvent(36, eventKey, eventValue);
                break;

            case 37:
                eventKey = "evaluateTask";
                eventValue = "tap_evaluateTask";
                event = new PageEvent(37, eventKey, eventValue);
                break;

            case 38:
                eventKey = "detailView";
                eventValue = "tap_detailView";
                event = new PageEvent(38, eventKey, eventValue);
                break;

            case 39:
                eventKey = "demoClass";
                eventValue = "open_demoClass";
                event = new PageEvent(39, eventKey, eventValue);
                break;

            case 40:
                eventKey = "preview";
                eventValue = "tap_preview";
                event = new PageEvent(40, eventKey, eventValue);
                break;

            case 41:
                eventKey = "previewAll";
                eventValue = "tap_previewAll";
                event = new PageEvent(41, eventKey, eventValue);
                break;

            case 42:
                eventKey = "classPrepare";
                eventValue = "tap_classPrepare";
                event = new PageEvent(42, eventKey, eventValue);
                break;

            case 43:
                eventKey = "classInto";
                eventValue = "open_classInto";
                event = new PageEvent(43, eventKey, eventValue);
                break;

            case 44:
                eventKey = "leaveClass";
                eventValue = "tap_leaveClass";
                event = new PageEvent(44, eventKey, eventValue);
                break;

            // starCount and starUnCount both use tap_, so only the key tells 45 and 46 apart.
            case 45:
                eventKey = "starCount";
                eventValue = "tap_starCount";
                event = new PageEvent(45, eventKey, eventValue);
                break;

            case 46:
                eventKey = "starUnCount";
                eventValue = "tap_starUnCount";
                event = new PageEvent(46, eventKey, eventValue);
                break;

            // Neighbouring codes can take different prefixes: 47 uses tap_ while 48 homeworkAll
            // uses open_, so the prefix cannot be inferred from the key family.
            case 47:
                eventKey = "homework";
                eventValue = "tap_homework";
                event = new PageEvent(47, eventKey, eventValue);
                break;

            case 48:
                eventKey = "homeworkAll";
                eventValue = "open_homeworkAll";
                event = new PageEvent(48, eventKey, eventValue);
                break;

            case 49:
                eventKey = "review";
                eventValue = "tap_review";
                event = new PageEvent(49, eventKey, eventValue);
                break;

            case 50:
                eventKey = "reviewAll";
                eventValue = "tap_reviewAll";
                event = new PageEvent(50, eventKey, eventValue);
                break;

            case 51:
                eventKey = "replay";
                eventValue = "tap_replay";
                event = new PageEvent(51, eventKey, eventValue);
                break;

            // Key inReplay maps to time_replay, not time_inReplay, so here too the value is not
            // prefix plus key.
            case 52:
                eventKey = "inReplay";
                eventValue = "time_replay";
                event = new PageEvent(52, eventKey, eventValue);
                break;

            case 53:
                eventKey = "askForLeave";
                eventValue = "open_askForLeave";
                event = new PageEvent(53, eventKey, eventValue);
                break;

            case 54:
                eventKey = "testEnter";
                eventValue = "tap_testEnter";
                event = new PageEvent(54, eventKey, eventValue);
                break;

            case 55:
                eventKey = "testTask";
                eventValue = "tap_testTask";
                event = new PageEvent(55, eventKey, eventValue);
                break;

            case 56:
                eventKey = "beforeDemoTest";
                eventValue = "tap_beforeDemoTest";
                event = new PageEvent(56, eventKey, eventValue);
                break;

            case 57:
                eventKey = "afterDemoTest";
                eventValue = "tap_afterDemoTest";
                event = new PageEvent(57, eventKey, eventValue);
                break;

            case 58:
                eventKey = "matchTest";
                eventValue = "tap_matchTest";
                event = new PageEvent(58, eventKey, eventValue);
                break;

            // Key subjectTest maps to open_subject, while the next code, 60, uses
            // tap_subjectTestAll.
            case 59:
                eventKey = "subjectTest";
                eventValue = "open_subject";
                event = new PageEvent(59, eventKey, eventValue);
                break;

            case 60:
                eventKey = "subjectTestAll";
                eventValue = "tap_subjectTestAll";
                event = new PageEvent(60, eventKey, eventValue);
                break;

            case 61:
                eventKey = "myClassEnter";
                eventValue = "tap_myClassEnter";
                event = new PageEvent(61, eventKey, eventValue);
                break;

            // There is no case for 62, so it falls to the default.
            case 63:
                eventKey = "redoClass";
                eventValue = "tap_redoClass";
                event = new PageEvent(63, eventKey, eventValue);
                break;

            case 64:
                eventKey = "redoClassFail";
                eventValue = "tap_redoClassFail";
                event = new PageEvent(64, eventKey, eventValue);
                break;

            case 65:
                eventKey = "recordEnter";
                eventValue = "tap_recordEnter";
                event = new PageEvent(65, eventKey, eventValue);
                break;

            // Codes 66, 68, 69, 71 and 72 have no case; 67 and 70 are handled near the end of the
            // switch. From 73 to 95 the codes run without gaps.
            case 73:
                eventKey = "radioRecordFinish";
                eventValue = "open_radioRecordFinish";
                event = new PageEvent(73, eventKey, eventValue);
                break;

            case 74:
                eventKey = "radioRecordFail";
                eventValue = "tap_radioRecordFail";
                event = new PageEvent(74, eventKey, eventValue);
                break;

            case 75:
                eventKey = "beginnerCourse";
                eventValue = "open_beginnerCourse";
                event = new PageEvent(75, eventKey, eventValue);
                break;

            case 76:
                eventKey = "beginnerCourseFail";
                eventValue = "tap_beginnerCourseFail";
                event = new PageEvent(76, eventKey, eventValue);
                break;

            case 77:
                eventKey = "spiritHomeEnter";
                eventValue = "tap_spiritHomeEnter";
                event = new PageEvent(77, eventKey, eventValue);
                break;

            case 78:
                eventKey = "inSpiritHome";
                eventValue = "time_inSpiritHome";
                event = new PageEvent(78, eventKey, eventValue);
                break;

            // This value is the same string ExtraEvent uses as key and value for its code 35, so
            // the two classes can emit it under different codes and keys.
            case 79:
                eventKey = "enterStageEva";
                eventValue = "tap_enterStageEva";
                event = new PageEvent(79, eventKey, eventValue);
                break;

            // Codes 79 to 83 share the StageEva suffix: 79 to 81 use tap_, while 82 and 83 use
            // open_.
            case 80:
                eventKey = "doStageEva";
                eventValue = "tap_doStageEva";
                event = new PageEvent(80, eventKey, eventValue);
                break;

            case 81:
                eventKey = "quiteStageEva";
                eventValue = "tap_quiteStageEva";
                event = new PageEvent(81, eventKey, eventValue);
                break;

            case 82:
                eventKey = "finishStageEva";
                eventValue = "open_finishStageEva";
                event = new PageEvent(82, eventKey, eventValue);
                break;

            case 83:
                eventKey = "failStageEva";
                eventValue = "open_failStageeEva";
                event = new PageEvent(83, eventKey, eventValue);
                break;

            // Codes 84 to 91 share the ParentEva suffix, and only 91 uses open_; the rest use
            // tap_.
            case 84:
                eventKey = "timelyParentEva";
                eventValue = "tap_timelyParentEva";
                event = new PageEvent(84, eventKey, eventValue);
                break;

            case 85:
                eventKey = "quiteParentEva";
                eventValue = "tap_quiteParentEva";
                event = new PageEvent(85, eventKey, eventValue);
                break;

            case 86:
                eventKey = "alterParentEva";
                eventValue = "tap_alterParentEva";
                event = new PageEvent(86, eventKey, eventValue);
                break;

            case 87:
                eventKey = "reviseParentEva";
                eventValue = "tap_reviseParentEva";
                event = new PageEvent(87, eventKey, eventValue);
                break;

            case 88:
                eventKey = "finishParentEva";
                eventValue = "tap_finishParentEva";
                event = new PageEvent(88, eventKey, eventValue);
                break;

            case 89:
                eventKey = "latelyParentEva";
                eventValue = "tap_latelyParentEva";
                event = new PageEvent(89, eventKey, eventValue);
                break;

            case 90:
                eventKey = "morelateParentEva";
                eventValue = "tap_morelateParentEva";
                event = new PageEvent(90, eventKey, eventValue);
                break;

            case 91:
                eventKey = "failParentEva";
                eventValue = "open_failParentEva";
                event = new PageEvent(91, eventKey, eventValue);
                break;

            case 92:
                eventKey = "earlyEnterroom";
                eventValue = "tap_earlyEnterroom";
                event = new PageEvent(92, eventKey, eventValue);
                break;

            case 93:
                eventKey = "clickCartoon";
                eventValue = "open_clickCartoon";
                event = new PageEvent(93, eventKey, eventValue);
                break;

            case 94:
                eventKey = "clickEyeVideo";
                eventValue = "open_clickEyeVideo";
                event = new PageEvent(94, eventKey, eventValue);
                break;

            case 95:
                eventKey = "quitePrepare";
                eventValue = "tap_quitePrepare";
                event = new PageEvent(95, eventKey, eventValue);
                break;

            // Code 124 is the only case placed between 95 and 96; the codes from 96 to 121 that
            // follow run without gaps.
            case 124:
                eventKey = "continueLearning";
                eventValue = "tap_continueLearning";
                event = new PageEvent(124, eventKey, eventValue);
                break;

            case 96:
                eventKey = "uploadLittleVideo";
                eventValue = "open_uploadLittleVideo";
                event = new PageEvent(96, eventKey, eventValue);
                break;

            case 97:
                eventKey = "reuploadLittleVideo";
                eventValue = "open_reuploadLittleVideo";
                event = new PageEvent(97, eventKey, eventValue);
                break;

            case 98:
                eventKey = "viewLittleVideo";
                eventValue = "tap_viewLittleVideo";
                event = new PageEvent(98, eventKey, eventValue);
                break;

            case 99:
                eventKey = "littleVideoTime";
                eventValue = "time_littleVideoTime";
                event = new PageEvent(99, eventKey, eventValue);
                break;

            case 100:
                eventKey = "viewHelpVideo";
                eventValue = "tap_viewHelpVideo";
                event = new PageEvent(100, eventKey, eventValue);
                break;

            case 101:
                eventKey = "viewTeacherEva";
                eventValue = "tap_viewTeacherEva";
                event = new PageEvent(101, eventKey, eventValue);
                break;

            case 102:
                eventKey = "failUploadLittle";
                eventValue = "open_failUploadLittle";
                event = new PageEvent(102, eventKey, eventValue);
                break;

            case 103:
                eventKey = "downloads";
                eventValue = "open_downloads";
                event = new PageEvent(103, eventKey, eventValue);
                break;

            case 104:
                eventKey = "joinSure";
                eventValue = "tap_joinSure";
                event = new PageEvent(104, eventKey, eventValue);
                break;

            case 105:
                eventKey = "downloadNow";
                eventValue = "tap_downloadNow";
                event = new PageEvent(105, eventKey, eventValue);
                break;

            case 106:
                eventKey = "downloadLater";
                eventValue = "tap_downloadLater";
                event = new PageEvent(106, eventKey, eventValue);
                break;

            case 107:
                eventKey = "landingNumber";
                eventValue = "open_landingNumber";
                event = new PageEvent(107, eventKey, eventValue);
                break;

            case 108:
                eventKey = "clickTest";
                eventValue = "tap_clickTest";
                event = new PageEvent(108, eventKey, eventValue);
                break;

            // The prefix does not follow the key's wording: videoTime gets open_, while courseTime
            // at 117 gets time_.
            case 109:
                eventKey = "videoTime";
                eventValue = "open_videoTime";
                event = new PageEvent(109, eventKey, eventValue);
                break;

            case 110:
                eventKey = "evenyClassClick";
                eventValue = "tap_evenyClassClick";
                event = new PageEvent(110, eventKey, eventValue);
                break;

            case 111:
                eventKey = "openEyeClick";
                eventValue = "tap_openEyeClick";
                event = new PageEvent(111, eventKey, eventValue);
                break;

            case 112:
                eventKey = "evenyClassAdjusting";
                eventValue = "tap_evenyClassAdjusting";
                event = new PageEvent(112, eventKey, eventValue);
                break;

            // Codes 113 to 116 all have Help in their keys: 113 and 114 use tap_, while 115 and
            // 116 use open_.
            case 113:
                eventKey = "seekHelp";
                eventValue = "tap_seekHelp";
                event = new PageEvent(113, eventKey, eventValue);
                break;

            case 114:
                eventKey = "sendHelp";
                eventValue = "tap_sendHelp";
                event = new PageEvent(114, eventKey, eventValue);
                break;

            case 115:
                eventKey = "successfulHelp";
                eventValue = "open_successfulHelp";
                event = new PageEvent(115, eventKey, eventValue);
                break;

            case 116:
                eventKey = "failHelp";
                eventValue = "open_failHelp";
                event = new PageEvent(116, eventKey, eventValue);
                break;

            case 117:
                eventKey = "courseTime";
                eventValue = "time_courseTime";
                event = new PageEvent(117, eventKey, eventValue);
                break;

            case 118:
                eventKey = "courseQuit";
                eventValue = "tap_courseQuit";
                event = new PageEvent(118, eventKey, eventValue);
                break;

            case 119:
                eventKey = "questionSwitch";
                eventValue = "tap_questionSwitch";
                event = new PageEvent(119, eventKey, eventValue);
                break;

            case 120:
                eventKey = "answerRightWrong";
                eventValue = "open_answerRightWrong";
                event = new PageEvent(120, eventKey, eventValue);
                break;

            // Key goover_classAppraise carries its own prefix, which the value tap_classAppraise
            // does not have.
            case 121:
                eventKey = "goover_classAppraise";
                eventValue = "tap_classAppraise";
                event = new PageEvent(121, eventKey, eventValue);
                break;

            // 67 and 70 are placed after 121 but still receive their own numbers as the code.
            case 67:
                eventKey = "AICourseFinish";
                eventValue = "open_AICourseFinish";
                event = new PageEvent(67, eventKey, eventValue);
                break;

            case 70:
                eventKey = "AICourseFail";
                eventValue = "tap_AICourseFail";
                event = new PageEvent(70, eventKey, eventValue);
                break;

            // Codes 122 and 127 use the same string for key and value, with no tap_, open_ or
            // time_ prefix.
            case 122:
                eventKey = "activate_student_client";
                eventValue = "activate_student_client";
                event = new PageEvent(122, eventKey, eventValue);
                break;

            // PageEvent's 123 maps to re_homework, while ExtraEvent's 123 maps to md5CheckFailure.
            case 123:
                eventKey = "re_homework";
                eventValue = "tap_reHomework";
                event = new PageEvent(123, eventKey, eventValue);
                break;

            case 127:
                eventKey = "RES_UPLOAD_ERROR";
                eventValue = "RES_UPLOAD_ERROR";
                event = new PageEvent(127, eventKey, eventValue);
                break;

            case 125:
                eventKey = "receiveDemo";
                eventValue = "tap_receiveDemo";
                event = new PageEvent(125, eventKey, eventValue);
                break;

            // Code 886 stands apart from the other codes; its key and value are both log, the same
            // string AlertLogger passes to SlsEventLogger.createEvent.
            case 886:
                eventKey = "log";
                eventValue = "log";
                event = new PageEvent(886, eventKey, eventValue);
                break;

            // Any code without a case, including 0, negative numbers, 21, 62 and 126, yields code
            // -1 with an empty key and value. The calling method still runs beginEvent, endEvent
            // or recordEvent on that event, just as ExtraEvent's default does.
            default:
                event = new PageEvent(-1, "", "");
                break;
        }

        // Builds a new instance on every call; nothing is cached, so repeated calls with one code
        // build separate objects with the same code, key and value.
        return event;
    }

}
