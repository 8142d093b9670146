/*
 * Turns an integer code into an ExtraEvent that carries a fixed key and value string, then passes
 * it to one of four TrackEvent operations: beginEvent, endEvent or recordEvent with an Object
 * array, or recordJsonEvent with a single string. Every public method calls resolve first, and
 * resolve builds a new instance on each call, so nothing is kept here between calls. A code
 * without a case becomes -1 with empty strings and is still dispatched. The numbers overlap with
 * PageEvent's codes but name different events.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

/**
 * Adds no fields; because the constructor is private, instances are created only by resolve.
 */
public class ExtraEvent extends TrackEvent {

    /**
     * 私有构造方法
     *
     * @param eventKey   一级标识
     * @param eventValue 二级标识
     */
    private ExtraEvent(int requestCode, String eventKey, String eventValue) {
        // Passes the code through unchanged, so a known code keeps its number and an unknown one
        // arrives already set to -1.
        super(requestCode, eventKey, eventValue);
    }

    /**
     * Forwards the varargs to beginEvent; a call with no extra objects passes an empty array,
     * while an explicit null array arrives as null.
     */
    public static void trackArgs(int code, Object... objects) {
        resolve(code).beginEvent(objects);
    }

    /**
     * Despite the name, this is the endEvent step, run on a freshly resolved instance.
     */
    public static void trackDetails(int code, Object... objects) {
        resolve(code).endEvent(objects);
    }

    /**
     * The recordEvent step, with the same varargs handling as the two methods above.
     */
    public static void trackAll(int code, Object... objects) {
        resolve(code).recordEvent(objects);
    }

    /**
     * The only entry point here that passes a plain string, to recordJsonEvent, instead of an
     * Object array.
     */
    public static void trackMessage(int code, String message) {
        resolve(code).recordJsonEvent(message);
    }


    /**
     * 根据 requestCode 获取对应的 Event
     */
    private static ExtraEvent resolve(int requestCode) {

        // Every case overwrites both strings; they stay empty only on the default branch.
        String eventKey = "", eventValue = "";

        // Labels are not in numeric order: 31, 32, 45, 46 and 48 come before 1, and 123 sits among
        // codes in the 30s to 50s. The switch dispatches by value, so order has no effect, and a
        // duplicate label would fail to compile, which leaves each code exactly one mapping.
        switch (requestCode) {

            case 31:
                eventKey = "ParentalSettings";
                eventValue = "open_parentalSettings";
                break;

            case 32:
                eventKey = "reminderBeforeClass";
                eventValue = "open_reminderBeforeClass";
                break;

            case 45:
                eventKey = "startupHomepage";
                eventValue = "tap_popWindowClick";
                break;

            case 46:
                eventKey = "startPageSkip";
                eventValue = "tap_startPageSkip";
                break;

            // Keys for 47, 48 and 53 to 55 are Chinese text, while every value is an ASCII name.
            case 48:
                eventKey = "点击再次挑战";
                eventValue = "tap_tryAgain";
                break;

            case 1:
                eventKey = "continueClicking";
                eventValue = "tap_continueClicking";
                break;
            case 2:
                eventKey = "exitClick";
                eventValue = "tap_exitClick";
                break;
            case 3:
                eventKey = "clickLater";
                eventValue = "tap_clickLater";
                break;
            case 4:
                eventKey = "clickIn";
                eventValue = "tap_clickIn";
                break;
            case 5:
                eventKey = "clickTwoIn";
                eventValue = "tap_clickTwoIn";
                break;
            case 6:
                eventKey = "clickThreeIn";
                eventValue = "tap_clickThreeIn";
                break;
            case 7:
                eventKey = "enterAiCampEva";
                eventValue = "tap_enterAiCampEva";
                break;
            case 8:
                eventKey = "doAiPreEva";
                eventValue = "tap_doAiPreEva";
                break;
            case 9:
                eventKey = "quiteAiPreEva";
                eventValue = "tap_quiteAiPreEva";
                break;
            case 10:
                eventKey = "finishAiPreEva";
                eventValue = "open_finishAiPreEva";
                break;
            // Only 11, 16, 21 and 25 have values starting with time_; the rest use tap_, open_,
            // park_ or no prefix at all.
            case 11:
                eventKey = "aiPreAverageTime";
                eventValue = "time_aiPreTimeAverage";
                break;
            case 12:
                eventKey = "failAiPrenEva";
                eventValue = "open_failAiPrenEva";
                break;
            case 13:
                eventKey = "doAiStudyEva";
                eventValue = "tap_doAiStudyEva";
                break;
            case 14:
                eventKey = "quiteAiStudyEva";
                eventValue = "tap_quiteAiStudyEva";
                break;
            case 15:
                eventKey = "finishAiStudyEva";
                eventValue = "open_finishAiStudyEva";
                break;
            case 16:
                eventKey = "aiStudyAverageTime";
                eventValue = "time_aiStudyAverageTime";
                break;
            case 17:
                eventKey = "failAiStudyEva";
                eventValue = "open_failAiStudyEva";
                break;
            case 18:
                eventKey = "doAiPracticeEva";
                eventValue = "tap_doAiPracticeEva";
                break;
            case 19:
                eventKey = "quiteAiPracticeEva";
                eventValue = "tap_quiteAiPracticeEva";
                break;
            case 20:
                eventKey = "finishAiPracticeEva";
                eventValue = "open_finishAiPracticeEva";
                break;
            case 21:
                eventKey = "aiPracticeAverageTime";
                eventValue = "time_aiPracticeAverageTime";
                break;
            case 22:
                eventKey = "failAiPracticeEva";
                eventValue = "open_failAiPracticeEva";
                break;
            case 23:
                eventKey = "challengeIn";
                eventValue = "open_challengeIn";
                break;
            case 24:
                eventKey = "ChallengeLv";
                eventValue = "open_ChallengeLv";
                break;
            case 25:
                eventKey = "analysisTime";
                eventValue = "time_analysisTime";
                break;
            case 26:
                eventKey = "analysisPic";
                eventValue = "open_analysisPic";
                break;
            case 27:
                eventKey = "analysisVideo";
                eventValue = "tap_analysisVideo";
                break;
            case 28:
                eventKey = "EyeProtectionFunction";
                eventValue = "open_EyeProtectionFunction";
                break;
            // For 35, 36 to 44, 49, 50, 52, 56 and 123, key and value are the same string with no
            // prefix.
            case 36:
                eventKey = "littleTeacherUpload";
                eventValue = "littleTeacherUpload";
                break;
            case 37:
                eventKey = "helpVideoView";
                eventValue = "helpVideoView";
                break;
            case 38:
                eventKey = "littleTeacherView";
                eventValue = "littleTeacherView";
                break;
            case 39:
                eventKey = "helpVideoSee";
                eventValue = "helpVideoSee";
                break;
            case 40:
                eventKey = "littleTeacherPlay";
                eventValue = "littleTeacherPlay";
                break;
            case 41:
                eventKey = "littleTeacherVoice";
                eventValue = "littleTeacherVoice";
                break;
            case 42:
                eventKey = "littleTeacherShare";
                eventValue = "littleTeacherShare";
                break;
            case 43:
                eventKey = "challengeExerciseUndone";
                eventValue = "challengeExerciseUndone";
                break;
            case 44:
                eventKey = "challengeExerciseResult";
                eventValue = "challengeExerciseResult";
                break;
            case 52:
                eventKey = "switchStep";
                eventValue = "switchStep";
                break;
            case 47:
                eventKey = "课件答题数据";
                eventValue = "coursewareDate";
                break;
            case 49:
                eventKey = "tap_SubReport";
                eventValue = "tap_SubReport";
                break;
            case 56:
                eventKey = "support_native_socket";
                eventValue = "support_native_socket";
                break;
            case 50:
                eventKey = "tap_Answer";
                eventValue = "tap_Answer";
                break;
            // PageEvent maps 123 to re_homework, so the number alone does not decide the event.
            case 123:
                eventKey = "md5CheckFailure";
                eventValue = "md5CheckFailure";
                break;

            // This string equals the value PageEvent gives code 79, so the two classes can emit
            // tap_enterStageEva under different codes.
            case 35:
                eventKey = "tap_enterStageEva";
                eventValue = "tap_enterStageEva";
                break;

            // 53 to 55 are the only values with the park_ prefix.
            case 53:
                eventKey = "游乐园_同步练习_开始答题";
                eventValue = "park_adventureQuestStarted";
                break;

            case 54:
                eventKey = "游乐园_同步练习_题目对错";
                eventValue = "park_adventureQuestSub";
                break;

            case 55:
                eventKey = "游乐园_同步练习_解析视频打开";
                eventValue = "park_adventureGuideVideoPlayed";
                break;

            // requestCode is the method's own copy of the argument, so this change affects only
            // the event built below; e.g. resolve(29) matches no case and builds ExtraEvent(-1,
            // "", "").
            default:
                requestCode = -1;
                break;
        }

        // Builds a new instance on every call; nothing is cached.
        return new ExtraEvent(requestCode, eventKey, eventValue);
    }

}
