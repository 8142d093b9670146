/*
 * Mutable bean for a preview chapter. Callers fill it through setters, and PreviewStageParams
 * copies it into its own JSON through the getters; toJson can also emit the same keys directly. It
 * always reports course type 4 under the PREVIEW lesson type.
 */
package com.fendadex.obberen.pad.launch;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.enums.LessonType;

public class PreviewChapterParams extends StageParams {
    private String chapterId;
    private String cnDifficulty;
    private String number;
    private String numberName;
    private String coursewareCode;
    private String curriculumId;
    private String lectureUid;
    private String liveCnListId;
    /**
     * Optional nested object, written under the key ALLS only when it has at least one entry.
     */
    private JsonObject allsData;

    public PreviewChapterParams() {
        super(LessonType.PREVIEW);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public JsonObject toJson() {
        JsonObject r = new JsonObject();
        // Gson's addProperty stores a null string as JSON null, so unset fields still appear as
        // keys with null values.
        r.addProperty("chapterId", chapterId);
        r.addProperty("cnDifficulty", cnDifficulty);
        r.addProperty("number", number);
        r.addProperty("numberName", numberName);
        r.addProperty("coursewareCode", coursewareCode);
        // Two keys differ in case from their fields: curriculumId is written as curriculumID and
        // lectureUid as lectureUID.
        r.addProperty("curriculumID", curriculumId);
        r.addProperty("lectureUID", lectureUid);
        r.addProperty("liveCnListId", liveCnListId);
        if (allsData != null && allsData.size() > 0) {
            r.add("ALLS", allsData);
        }
        return r;
    }

    /**
     * Returns the stored object itself, which PreviewStageParams nests into its output.
     */
    public JsonObject getAllsData() {
        return allsData;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getCnDifficulty() {
        return cnDifficulty;
    }

    public String getCoursewareCode() {
        return coursewareCode;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public String getLectureUid() {
        return lectureUid;
    }

    public String getLiveCnListId() {
        return liveCnListId;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberName() {
        return numberName;
    }

    /**
     * The object is kept by reference, so later changes to it show up in toJson.
     */
    public void setAllsData(JsonObject allsData) {
        this.allsData = allsData;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setCnDifficulty(String cnDifficulty) {
        this.cnDifficulty = cnDifficulty;
    }

    public void setCoursewareCode(String coursewareCode) {
        this.coursewareCode = coursewareCode;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public void setLectureUid(String lectureUid) {
        this.lectureUid = lectureUid;
    }

    public void setLiveCnListId(String liveCnListId) {
        this.liveCnListId = liveCnListId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }
}
