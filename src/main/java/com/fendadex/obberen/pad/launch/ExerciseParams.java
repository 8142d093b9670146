/*
 * Course stage params for exercise-type play: the play mode picks the lesson type, and evaData
 * gains an exercisesTipsSwitch of 0.
 */
package com.fendadex.obberen.pad.launch;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.PlayMode;

import java.util.List;

public class ExerciseParams extends CourseStageParams {

    public ExerciseParams(PlayMode playMode, @Nullable List<Integer> courseIndices, @Nullable CourseInfo courseInfo) {
        // EXERCISE and PRACTICE map to the same-named lesson types; any other play mode becomes
        // HOMEWORK, and count stays 0.
        super(playMode == PlayMode.EXERCISE ? LessonType.EXERCISE :
                playMode == PlayMode.PRACTICE ? LessonType.PRACTICE :
                        LessonType.HOMEWORK, courseIndices, courseInfo);
    }

    @Override
    protected JsonObject buildEvaData() {
        JsonObject obj = super.buildEvaData();
        obj.addProperty("exercisesTipsSwitch", 0);
        return obj;
    }
}
