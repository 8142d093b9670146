/*
 * Read-only three-level shape: the outer bean holds data of type DataBeanX, which holds desc and
 * an inner data of type DataBean with the lesson details. Getters return fields as they are, with
 * no defaults, so a chain such as getData().getData().getCourseId() needs a null check at each
 * level when a part is missing.
 */
package com.fendadex.obberen.pad.bean.h5_event_data;

/**
 * English preview or review lesson the H5 page opens.
 */
public class EnPreviewHomeworkBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private String desc;
        private DataBean data;

        public String getDesc() {
            return desc;
        }

        public DataBean getData() {
            return data;
        }

        /**
         * Every value is a String except courseType, so ids, level and unit are passed on as text.
         */
        public static class DataBean {
            private String courseId;
            private String teacherName;
            private String lesson;
            private String level;
            private String unit;
            /**
             * courseType reads 0 when absent, so it cannot be told apart from a real 0.
             */
            private int courseType;
            /**
             * startTime and endTime stay Strings; this class does not parse or compare them.
             */
            private String startTime;
            private String endTime;

            public String getCourseId() {
                return courseId;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public String getLesson() {
                return lesson;
            }

            public String getLevel() {
                return level;
            }

            public String getUnit() {
                return unit;
            }

            public int getCourseType() {
                return courseType;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }
        }
    }
}
