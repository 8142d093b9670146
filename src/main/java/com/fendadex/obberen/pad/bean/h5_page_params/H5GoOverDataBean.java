/*
 * Extends PublicConfigWrapper, so it carries whatever that class holds beside its own data. data
 * holds one list of chapters, and each chapter has display text, ids, counters and its own
 * CourseConfigBean. Every field is read-only through getters, so code here never changes the
 * values once they are filled.
 */
package com.fendadex.obberen.pad.bean.h5_page_params;

import com.fendadex.obberen.pad.bean.course.CourseConfigBean;
import com.fendadex.obberen.pad.bean.course.PublicConfigWrapper;
import java.util.List;

/**
 * The review lesson the H5 page opens: the shared public config and its chapters.
 */
public class H5GoOverDataBean extends PublicConfigWrapper {
    /**
     * Stays null when the page sends no data, so getData callers need a null check.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ChapterListBean> chapterList;

        /**
         * Returns the list object itself, not a copy, so a change made by one caller is seen by
         * every other reader.
         */
        public List<ChapterListBean> getChapterList() {
            return chapterList;
        }

        /**
         * Many of these values match fields of VipCourseConfigBean, but the types differ in
         * places, so copying a chapter into that bean is not field-for-field.
         */
        public static class ChapterListBean {
            private String chapterName;
            private String gameUrl;
            /**
             * unitID is a String here but an int in VipCourseConfigBean, so copying it across
             * needs a parse that fails on non-numeric text.
             */
            private String unitID;
            private String unitName;
            private String courseCategory;
            private int subjectId;
            private int finishCount;
            private int reviewType;
            private String relationId;
            /**
             * The field is named getScore, so its getter reads getGetScore.
             */
            private int getScore;
            /**
             * getScore and totalScore are separate ints; no ratio is computed here, and totalScore
             * reads 0 when absent, so a caller dividing by it must check for 0 first.
             */
            private int totalScore;
            private int cardType;
            /**
             * Each chapter carries its own CourseConfigBean beside the shared config from
             * PublicConfigWrapper.
             */
            private CourseConfigBean courseConfig;

            public String getChapterName() {
                return chapterName;
            }

            public String getGameUrl() {
                return gameUrl;
            }

            public String getUnitID() {
                return unitID;
            }

            public String getUnitName() {
                return unitName;
            }

            public String getCourseCategory() {
                return courseCategory;
            }

            public int getSubjectId() {
                return subjectId;
            }

            public int getFinishCount() {
                return finishCount;
            }

            public int getReviewType() {
                return reviewType;
            }

            public String getRelationId() {
                return relationId;
            }

            public int getGetScore() {
                return getScore;
            }

            public int getTotalScore() {
                return totalScore;
            }

            public int getCardType() {
                return cardType;
            }

            public CourseConfigBean getCourseConfig() {
                return courseConfig;
            }
        }
    }
}
