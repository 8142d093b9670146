package com.fendadex.obberen.pad.bean.h5_event_data;

import java.util.List;

/**
 * English lesson notice from the H5 page: the server time, how long before start to remind, the lessons.
 */
public class EnCourseNoticeBean {
    private long currentTimestamp;
    private long prepareTime;
    private CourseDataBean courseData;

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public long getPrepareTime() {
        return prepareTime;
    }

    public CourseDataBean getCourseData() {
        return courseData;
    }

    public static class CourseDataBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private int courseStatus;

            public int getCourseStatus() {
                return courseStatus;
            }
        }
    }
}
