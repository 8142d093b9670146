/*
 * Read-only nested shape: only getters exist, so every value arrives through deserialization, and
 * any part missing from the payload stays null for objects, lists and strings or 0 for numbers.
 * The top level joins three parts: a LearningRateBean with three int counts, an HourDataBean
 * grouping five HourBean tallies, and a list of CourseInfoBean entries.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * Course calendar of one day: learning rate, hours and the lessons.
 */
public class CourseCalendarBean {
    private LearningRateBean learningRate;
    private HourDataBean hour;
    private List<CourseInfoBean> course;

    public LearningRateBean getLearningRate() {
        return learningRate;
    }

    public HourDataBean getHour() {
        return hour;
    }

    public List<CourseInfoBean> getCourse() {
        return course;
    }

    public static class LearningRateBean {
        private int eva;
        private int onlineWork;
        private int preview;

        public int getEva() {
            return eva;
        }

        public int getOnlineWork() {
            return onlineWork;
        }

        public int getPreview() {
            return preview;
        }
    }

    public static class HourDataBean {
        private HourBean live;
        private HourBean liveGive;
        private HourBean record;
        private HourBean recordGive;
        private HourBean repeat;

        public HourBean getLive() {
            return live;
        }

        public HourBean getLiveGive() {
            return liveGive;
        }

        public HourBean getRecord() {
            return record;
        }

        public HourBean getRecordGive() {
            return recordGive;
        }

        public HourBean getRepeat() {
            return repeat;
        }

        /**
         * Each tally is kept twice, as int leave and total and as String leaveFloat and
         * totalFloat; the two pairs are separate fields, and neither is computed from the other
         * here.
         */
        public static class HourBean {
            private String leaveFloat;
            private String totalFloat;
            private int leave;
            private int total;

            public String getLeaveFloat() {
                return leaveFloat;
            }

            public String getTotalFloat() {
                return totalFloat;
            }

            public int getLeave() {
                return leave;
            }

            public int getTotal() {
                return total;
            }
        }
    }

    public static class CourseInfoBean {
        /**
         * Text here, while CourseDetailBean holds its checkStatus as an int, so values cannot be
         * compared across the two without converting.
         */
        private String checkStatus;
        /**
         * A plain long that this class neither converts nor checks.
         */
        private long date;

        public String getCheckStatus() {
            return checkStatus;
        }

        public long getDate() {
            return date;
        }
    }
}
