/*
 * Read-only medal report with totals and a list of chapters, each holding a name and a study time.
 * Only studyTotal is an int; the other totals are strings shown as given.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * Medal report of a camp.
 */
public class ReportMedalDataBean {
    private int studyTotal;
    private String readTotal;
    private String starTotal;
    private String learningTimeTotal;
    /**
     * Null when absent; each entry holds two strings.
     */
    private List<ChapterListBean> chapterList;

    public int getStudyTotal() {
        return studyTotal;
    }

    public String getReadTotal() {
        return readTotal;
    }

    public String getStarTotal() {
        return starTotal;
    }

    public String getLearningTimeTotal() {
        return learningTimeTotal;
    }

    public List<ChapterListBean> getChapterList() {
        return chapterList;
    }

    public static class ChapterListBean {
        private String chapterName;
        private String studyTime;

        public String getChapterName() {
            return chapterName;
        }

        public String getStudyTime() {
            return studyTime;
        }
    }
}
