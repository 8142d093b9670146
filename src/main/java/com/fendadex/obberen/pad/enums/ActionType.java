package com.fendadex.obberen.pad.enums;

import android.text.TextUtils;

/**
 * What the H5 home asks to open (requestOpenView's module and subModule) and the native screen or
 * task that answers it. A constant named a$b stands for module a with subModule b; any other name
 * is the subModule (or module) itself. Anything unknown stays in the H5 page: h5.
 */
public enum ActionType {
    downloadNotNecessaryResource,
    downloadSubpackage,
    req_user_agreement,
    req_agreement_list,
    open_upgrade_challenge,
    open_class_exercise_park,
    open_dailyPractice_park,
    open_upgrade_detail,
    class_exercise_analysis_park,
    class_dailyPractice_analysis_park,
    online_homework,
    open_upgrade_challenge_wrong,
    class_exercise_wrong_park,
    class_dailyPractice_wrong_park,
    weixin_login,
    system_setting,
    open_parent_verify,
    open_chinese_evaluation_result,
    open_evaluation_report,
    evaluation_lesson,
    course_introduction_list,
    course_preview,
    course$course_summary,
    live_course,
    ai_record_course,
    ai_record_course_video,
    ai_lesson_view,
    record$ai_view,
    login_newUser,
    enterHomePage_action,
    open_video,
    en_open_video,
    open_applet,
    open_link,
    open_activity_link,
    open_ReviweCourseWare,
    open_NTVerifyCode_View,
    open_payment_page,
    open_online_service,
    evaluation_service,
    look_speed_report,
    lecture_data,
    record_preview,
    course_review,
    course$online_homework,
    course_playback,
    recordCourse_campEnd_evaluation,
    recordCourse_campEnd_openReport,
    recordCourse_campEnd_openReportNew,
    recordCourse_achievement_center,
    game_of_spirit,
    show_loading_cloud_animation,
    dismiss_loading_cloud_animation,
    show_loading_animation,
    dismiss_loading_animation,
    feedback_suggestions,
    record_course_report,
    parent_video_course,
    boutique_video_record_course,
    eye_protect,
    en_eye_protect,
    device_testing,
    en_device_testing,
    homePage_userInfo,
    open_classroomAppraise,
    little_teacher,
    jump_to_appStore,
    open_program_view,
    back_NTVerify_Code,
    h5;

    private final String module;
    private final String subModule;

    ActionType() {
        String name = name();
        int split = name.indexOf('$');
        this.module = split < 0 ? null : name.substring(0, split);
        this.subModule = split < 0 ? name : name.substring(split + 1);
    }

    public String getModule() {
        return module;
    }

    public String getSubModule() {
        return subModule;
    }

    /**
     * First the constant for exactly this module and subModule, then the one for the subModule
     * alone, then the one named like the module; h5 when none fits.
     */
    public static ActionType getEnum(String module, String subModule) {
        if (!TextUtils.isEmpty(subModule)) {
            for (ActionType type : values()) {
                if (type.module != null && type.module.equals(module) && type.subModule.equals(subModule)) {
                    return type;
                }
            }
            for (ActionType type : values()) {
                if (type.module == null && type.subModule.equals(subModule)) {
                    return type;
                }
            }
        }
        if (!TextUtils.isEmpty(module)) {
            for (ActionType type : values()) {
                if (type.module == null && type.subModule.equals(module)) {
                    return type;
                }
            }
        }
        return h5;
    }
}
