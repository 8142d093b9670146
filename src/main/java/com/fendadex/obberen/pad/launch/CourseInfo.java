/*
 * Read-only course details that course stage params copy into their evaluation data.
 */
package com.fendadex.obberen.pad.launch;

public interface CourseInfo {
    String getCode();

    int getId();

    String getGrade();

    String getStage();

    String getDifficulty();

    String getSubmitAnswerApi();

    // 扩展字段，为 -1 时表示无
    int getQuestId();
}
