/*
 * Launch params for course-based stages. toJson returns an evaData object built from the optional
 * CourseInfo plus a courseIndices value, and subclasses extend buildEvaData with their own fields.
 * getType gives a course type for only four stage types and 0 otherwise, which LaunchParams treats
 * as a cue to use its own mapping.
 */
package com.fendadex.obberen.pad.launch;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper.GlobalState;

import java.util.List;

public class CourseStageParams extends StageParams {
    protected final CourseInfo courseInfo;
    private final List<Integer> courseIndices;
    /**
     * Copied into evaData as "count"; the three-argument constructor leaves it 0.
     */
    private int count = 0;

    public CourseStageParams(LessonType stageType, @Nullable List<Integer> courseIndices, @Nullable CourseInfo courseInfo) {
        this(stageType, courseIndices, 0, courseInfo);
    }

    public CourseStageParams(LessonType stageType, @Nullable List<Integer> courseIndices, int count, @Nullable CourseInfo courseInfo) {
        super(stageType);
        this.courseInfo = courseInfo;
        this.courseIndices = courseIndices;
        this.count = count;
    }

    @Override
    public int getType() {
        switch (getStageType()) {
            case SPECIAL:
                return 5;
            case BATTALION:
                return 10;
            case RANK:
                return 11;
            case NEW_STAGE:
                return 14;
        }

        // HOMEWORK, EXERCISE, PRACTICE and any other type land here; LaunchParams then falls back
        // to its own switch, so EXERCISE becomes 15.
        return 0;
    }

    @Override
    public JsonObject toJson() {
        JsonObject r = new JsonObject();
        r.add("evaData", buildEvaData());
        if (courseIndices != null) {
            // The list goes in as a JSON string, not an array: indices [3, 5] become the string
            // "[3,5]".
            r.addProperty("courseIndices", GsonUtils.toJson(courseIndices));
        }

        // 巩固练习/作业 课时ID

        if (stageType == LessonType.SPECIAL
                || stageType == LessonType.HOMEWORK
                || stageType == LessonType.EXERCISE
                || stageType == LessonType.PRACTICE
                ) {
            if (courseIndices != null && courseIndices.size() > 0) {
                r.addProperty("courseIndices", GsonUtils.toJson(courseIndices));
            }
            final List<Integer> selectedIds = GlobalState.selectedIds;
            final List<Integer> pendingIds = GlobalState.pendingIds;
            final List<Integer> doneIds = GlobalState.doneIds;

            // Global lists override the constructor's indices in this order: pending, then
            // selected, then done, each only when non-empty; with all three empty the earlier
            // value stays.
            if (pendingIds != null && pendingIds.size() > 0) {
                r.addProperty("courseIndices", GsonUtils.toJson(pendingIds));
            } else if (selectedIds != null && selectedIds.size() > 0) {
                r.addProperty("courseIndices", GsonUtils.toJson(selectedIds));
            } else if (doneIds != null && doneIds.size() > 0) {
                r.addProperty("courseIndices", GsonUtils.toJson(doneIds));
            }
        }
        return r;
    }

    protected JsonObject buildEvaData() {
        // Without courseInfo, code comes from StringUtils.null2Length0("") and id is 0. version is
        // always 2.
        JsonObject obj = new JsonObject();
        obj.addProperty("code", StringUtils.null2Length0(courseInfo != null ? courseInfo.getCode() : ""));
        obj.addProperty("id", courseInfo != null ? courseInfo.getId() : 0);
        obj.addProperty("version", 2);
        obj.addProperty("count", count);
        return obj;
    }

}
