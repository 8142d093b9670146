/*
 * Preview launch keys built by overlaying a PreviewChapterParams onto a JSON object parsed from a
 * string; both must be set before toJson, or it returns an empty object.
 */
package com.fendadex.obberen.pad.launch;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper2.JsonUtils;

public class PreviewStageParams extends StageParams {
    PreviewChapterParams chapter;
    JsonObject jsonData;

    public PreviewStageParams() {
        super(LessonType.PREVIEW);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public JsonObject toJson() {
        // Writes into jsonData itself, so repeated calls reuse and rewrite the same object.
        if (jsonData != null&&chapter!=null) {
            jsonData.addProperty("chapterId", chapter.getChapterId());
            jsonData.addProperty("cnDifficulty", chapter.getCnDifficulty());
            jsonData.addProperty("number", chapter.getNumber());
            jsonData.addProperty("numberName", chapter.getNumberName());
            jsonData.addProperty("coursewareCode", chapter.getCoursewareCode());
            jsonData.addProperty("curriculumID", chapter.getCurriculumId());
            jsonData.addProperty("lectureUID", chapter.getLectureUid());
            jsonData.addProperty("liveCnListId", chapter.getLiveCnListId());

            JsonObject allsData = chapter.getAllsData();
            if(allsData!=null&&allsData.size() >0) {
                jsonData.add("ALLS", chapter.getAllsData());
            }
        } else {
            // With no chapter, even a parsed jsonData is replaced by this empty object and its
            // contents are lost.
            jsonData = new JsonObject();
        }

        return jsonData;
    }

    public void setJsonString(String json) {
        // Replaces any earlier object, including keys a previous toJson added.
        jsonData = JsonUtils.parseJsonObject(json);
    }

    public void setChapter(PreviewChapterParams chapterInfo) {
        chapter = chapterInfo;
    }
}
