package com.fendadex.obberen.pad.launch;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.enums.LessonType;

public abstract class StageParams {
    protected LessonType stageType;

    public StageParams(LessonType stageType) {
        this.stageType = stageType;
    }

    public LessonType getStageType() {
        return stageType;
    }

    /**
     * Returning 0 makes LaunchParams use its own stage-type mapping for courseType.
     */
    abstract public int getType();//返回 courseType

    /**
     * Keys merged into the launch params; null (the default) adds none.
     */
    public JsonObject toJson() {
        return null;
    }

    /**
     * 额外的字段,会被写入到studyInfoData
     */
    public JsonObject getExtraData() {
        return null;
    }
}
