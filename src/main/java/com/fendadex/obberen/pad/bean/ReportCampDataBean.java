/*
 * Read-only report of a camp evaluation. It holds counts, a score and rate as strings, tips,
 * images, and per-answer details. It has lists of points got and missed, the study log and
 * subjects. Two score tables are kept as raw Gson JsonArray values. Nested classes describe the
 * list entries, and every field is filled directly without setters.
 */
package com.fendadex.obberen.pad.bean;

import com.google.gson.JsonArray;
import java.util.List;

/**
 * Report of a camp evaluation: scores, answers, points got and missed, study log.
 */
public class ReportCampDataBean {
    /**
     * One entry per answer, with its score, time and images; null when absent.
     */
    private List<AnswerInfoBean> answerInfo;
    private String cateName;
    private String demoQrcode;
    private String encourage;
    private ExpressionBean expression;
    private int falseCount;
    private int finishCampCourse;
    /**
     * A wrapper whose info list holds a name, a score and a maximum score for each point.
     */
    private FirstTargetPointArrBean firstTargetPointArr;
    /**
     * This list and unGotPoint use the same entry type, so one view can show either.
     */
    private List<GotPointBean> gotPoint;
    private String growUpImg;
    private String learningTip;
    private String level;
    private String over;
    /**
     * Kept as a string, unlike the float score of each answer, so it is shown as given and not
     * added up here.
     */
    private String score;
    /**
     * Left as raw JSON arrays, so the reader has to work out the shape of each element.
     */
    private JsonArray scoreDetail;
    private JsonArray scoreTable;
    private String shareUrl;
    private List<StudyLogBean> studyLog;
    private List<SubjectListBean> subjectList;
    private String timeLongSum;
    private String title;
    /**
     * Together with falseCount these are ints, 0 when absent; trueP is a separate string that is
     * not computed from them here.
     */
    private int trueCount;
    private String trueP;
    private List<GotPointBean> unGotPoint;

    public List<AnswerInfoBean> getAnswerInfo() {
        return answerInfo;
    }

    public String getCateName() {
        return cateName;
    }

    public String getDemoQrcode() {
        return demoQrcode;
    }

    public String getEncourage() {
        return encourage;
    }

    public ExpressionBean getExpression() {
        return expression;
    }

    public int getFalseCount() {
        return falseCount;
    }

    public int getFinishCampCourse() {
        return finishCampCourse;
    }

    public FirstTargetPointArrBean getFirstTargetPointArr() {
        return firstTargetPointArr;
    }

    public List<GotPointBean> getGotPoint() {
        return gotPoint;
    }

    public String getGrowUpImg() {
        return growUpImg;
    }

    public String getLearningTip() {
        return learningTip;
    }

    public String getLevel() {
        return level;
    }

    public String getOver() {
        return over;
    }

    public String getScore() {
        return score;
    }

    public JsonArray getScoreDetail() {
        return scoreDetail;
    }

    public JsonArray getScoreTable() {
        return scoreTable;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<StudyLogBean> getStudyLog() {
        return studyLog;
    }

    public List<SubjectListBean> getSubjectList() {
        return subjectList;
    }

    public String getTimeLongSum() {
        return timeLongSum;
    }

    public String getTitle() {
        return title;
    }

    public int getTrueCount() {
        return trueCount;
    }

    public String getTrueP() {
        return trueP;
    }

    public List<GotPointBean> getUnGotPoint() {
        return unGotPoint;
    }

    public static class AnswerInfoBean {
        private int answer;
        private String answerDesc;
        private String answerImgUrl;
        private String guideVideoPath;
        /**
         * A float, so fractional points survive the mapping; it is 0 when absent.
         */
        private float score;
        private String targetPointName;
        /**
         * An int with no unit given here.
         */
        private int timeLong;
        private String trueImgUrl;

        public int getAnswer() {
            return answer;
        }

        public String getAnswerDesc() {
            return answerDesc;
        }

        public String getAnswerImgUrl() {
            return answerImgUrl;
        }

        public String getGuideVideoPath() {
            return guideVideoPath;
        }

        public float getScore() {
            return score;
        }

        public String getTargetPointName() {
            return targetPointName;
        }

        public int getTimeLong() {
            return timeLong;
        }

        public String getTrueImgUrl() {
            return trueImgUrl;
        }
    }

    public static class ExpressionBean {
        /**
         * Scores for learning, operation and work time as ints; learnLong is a string shown as
         * given.
         */
        private int learn;
        private String learnLong;
        private int operation;
        private int score;
        private int workTime;

        public int getLearn() {
            return learn;
        }

        public String getLearnLong() {
            return learnLong;
        }

        public int getOperation() {
            return operation;
        }

        public int getScore() {
            return score;
        }

        public int getWorkTime() {
            return workTime;
        }
    }

    public static class FirstTargetPointArrBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }
    }

    public static class GotPointBean {
        private String coursewareName;
        private String index;
        /**
         * A list, so one entry can name several points for a single courseware.
         */
        private List<String> pointName;
        private String targetPointName;

        public String getCoursewareName() {
            return coursewareName;
        }

        public String getIndex() {
            return index;
        }

        public List<String> getPointName() {
            return pointName;
        }

        public String getTargetPointName() {
            return targetPointName;
        }
    }

    public static class InfoBean {
        /**
         * score and maxScore are floats, so a view can draw, for example, 3.5 of 5.
         */
        private float maxScore;
        private String name;
        private float score;

        public float getMaxScore() {
            return maxScore;
        }

        public String getName() {
            return name;
        }

        public float getScore() {
            return score;
        }
    }

    public static class StudyLogBean {
        private String chapterName;
        /**
         * Plain int codes that this class does not explain; each is 0 when absent.
         */
        private int lockStatus;
        private String startTime;
        private int studyStatus;

        public String getChapterName() {
            return chapterName;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public String getStartTime() {
            return startTime;
        }

        public int getStudyStatus() {
            return studyStatus;
        }
    }

    public static class SubjectListBean {
        /**
         * An int star count next to the subject name, 0 when absent.
         */
        private int star;
        private String subjectName;

        public int getStar() {
            return star;
        }

        public String getSubjectName() {
            return subjectName;
        }
    }
}
