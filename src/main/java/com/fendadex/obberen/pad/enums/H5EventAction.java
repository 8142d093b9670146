package com.fendadex.obberen.pad.enums;

/**
 * The subModules of requestOpenView that H5EventHandler opens natively; looked up by name.
 */
public enum H5EventAction {
    en_open_preView, en_evaluation_monthly, en_evaluation_phase, en_evaluation_grading,
    en_assessment_center, en_open_review, en_open_preClass, en_open_preReview, en_open_topicLesson,
    en_chinese_teacher_ai, en_open_lookCourse, en_open_liveClass, en_open_ai_course_list, en_help,
    en_system_setting
}
