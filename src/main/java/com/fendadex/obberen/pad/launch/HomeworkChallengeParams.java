/*
 * Course stage params for online homework challenges. Like ExerciseParams, it maps the play mode
 * to a lesson type, but it also carries a count and an optional challenge. Its evaData adds the
 * submit API and challenge progress and, when a quest is set, quest details.
 */
package com.fendadex.obberen.pad.launch;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.PlayMode;

import java.util.List;

public class HomeworkChallengeParams extends CourseStageParams {
    private HomeWorkDetailBean.ChallengeBean challenge;

    public HomeworkChallengeParams(PlayMode playMode, @Nullable List<Integer> courseIndices,
                                   @Nullable HomeWorkDetailBean.ChallengeBean challenge, int count, @Nullable CourseInfo courseInfo) {
        super(
                playMode == PlayMode.EXERCISE ? LessonType.EXERCISE :
                        playMode == PlayMode.PRACTICE ? LessonType.PRACTICE :
                                LessonType.HOMEWORK,
                courseIndices, count, courseInfo);
        this.challenge = challenge;
    }

    @Override
    public int getType() {
        // Overrides the parent switch, which would give 0 for these types: PRACTICE is 16,
        // HOMEWORK 12, anything else 15.
        return getStageType() == LessonType.PRACTICE ? 16 :
                getStageType() == LessonType.HOMEWORK ? 12 : 15;
    }

    @Override
    protected JsonObject buildEvaData() {
        JsonObject obj = super.buildEvaData();
        obj.addProperty("onlineHomeworkType", 1);
        // Without courseInfo, or with a null API, the value is an empty string.
        obj.addProperty("submitAnswerAPI", StringUtils.null2Length0(courseInfo != null ? courseInfo.getSubmitAnswerApi() : ""));
        if (challenge != null) {
            // Serialized as a nested object only when a challenge was given; otherwise the key is
            // absent.
            JsonObject challengeConfig = JsonBuilder2.create()
                    .addBoolean("unlock", challenge.isUnlock())
                    .addBoolean("isFirst", challenge.isFirst())
                    .addNumber("finishPercent", challenge.getFinishPercent())
                    .addNumber("startNum", challenge.getStartNum())
                    .addNumber("startIndex", challenge.getStartIndex())
                    .addNumber("pageNum", challenge.getPageNum())
                    .build();
            obj.add("homeworkChallengeConfig", challengeConfig);
        }
        // A quest id of -1 means no quest, so grade, stage, difficulty and questId are left out
        // entirely.
        if (courseInfo != null && courseInfo.getQuestId() != -1) {
            obj.addProperty("grade", StringUtils.null2Length0(courseInfo != null ? courseInfo.getGrade() : ""));
            obj.addProperty("stage", StringUtils.null2Length0(courseInfo != null ? courseInfo.getStage() : ""));
            obj.addProperty("difficulty", StringUtils.null2Length0(courseInfo != null ? courseInfo.getDifficulty() : ""));
            obj.addProperty("questId", courseInfo.getQuestId());
        }
        return obj;
    }
}
