/*
 * Describes a finished homework: top-level scores and counts, help media links and a question
 * list, plus two nested parts, a challenge with its own question list and a little-teacher status.
 * Getters expose every field. Only name, gameUrl, tId, cId and studyInfoData at top level, and
 * gameUrl and title on QuestionListBean, have setters, so everything else is read-only once the
 * object exists. The nested types are static, so they hold no reference to an outer result and can
 * be built on their own.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * Result of a homework with its questions, challenge and little-teacher part.
 */
public class HomeworkResultBean {
    private ChallengeBean challenge;
    /**
     * This list and ChallengeBean's list use the same QuestionListBean type but are separate
     * fields, and either stays null when not filled.
     */
    private List<QuestionListBean> questionList;
    /**
     * accuracy is a float here, an int in ChallengeBean, and a String in avgAccuracy, lastAccuracy
     * and HomeworkCarnieResultBean, so each needs its own handling when shown or compared.
     */
    private float accuracy;
    private String helpAudioUrl;
    private String name;
    private String gameUrl;
    private LittleTeacherBean littleTeacher;
    private int tId;
    private int cId;
    private int liveId;
    private String time;
    private String un_zip_path;
    private String helpPicUrl;
    private String helpVideoUrl;
    private String avgAccuracy;
    /**
     * errorCount, finishCount and trueCount are separate ints. This class does not derive one from
     * another, so keep them consistent wherever they are set.
     */
    private int errorCount;
    private int finishCount;
    /**
     * firstFinishTime is a long while time is a String, so the two can't be used in place of each
     * other.
     */
    private long firstFinishTime;
    private String lastAccuracy;
    private String message;
    private int trueCount;
    private String studyInfoData;

    public ChallengeBean getChallenge() {
        return challenge;
    }

    public List<QuestionListBean> getQuestionList() {
        return questionList;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getHelpAudioUrl() {
        return helpAudioUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public LittleTeacherBean getLittleTeacher() {
        return littleTeacher;
    }

    public int gettId() {
        return tId;
    }

    public void settId(int tId) {
        this.tId = tId;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public int getLiveId() {
        return liveId;
    }

    public String getTime() {
        return time;
    }

    public String getUn_zip_path() {
        return un_zip_path;
    }

    public String getHelpPicUrl() {
        return helpPicUrl;
    }

    public String getHelpVideoUrl() {
        return helpVideoUrl;
    }

    public String getAvgAccuracy() {
        return avgAccuracy;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public long getFirstFinishTime() {
        return firstFinishTime;
    }

    public String getLastAccuracy() {
        return lastAccuracy;
    }

    public String getMessage() {
        return message;
    }

    public int getTrueCount() {
        return trueCount;
    }

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    /**
     * Challenge section of the result. getGetScore is the getter of the field named getScore, so
     * the doubled prefix comes from the field name.
     */
    public static class ChallengeBean {
        private int accuracy;
        private String finish;
        private int finishChallenge;
        private int getScore;
        private String over;
        private List<QuestionListBean> questionList;
        private int startNum;
        private String time;

        public int getAccuracy() {
            return accuracy;
        }

        public String getFinish() {
            return finish;
        }

        public int getFinishChallenge() {
            return finishChallenge;
        }

        public int getGetScore() {
            return getScore;
        }

        public String getOver() {
            return over;
        }

        public List<QuestionListBean> getQuestionList() {
            return questionList;
        }

        public int getStartNum() {
            return startNum;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * Little-teacher part as three int fields and a long limitTime. It has no setters, so the
     * values are fixed once the object exists.
     */
    public static class LittleTeacherBean {
        private int isUnlock;
        private long limitTime;
        private int littleTeacherStatus;
        private int uploadStatus;

        public int getIsUnlock() {
            return isUnlock;
        }

        public long getLimitTime() {
            return limitTime;
        }

        public int getLittleTeacherStatus() {
            return littleTeacherStatus;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }
    }

    /**
     * One question entry. gameUrl and title can be replaced through their setters, while the
     * answer, guide and status fields are read-only here.
     */
    public static class QuestionListBean {
        private String answerDesc;
        private String answerImg;
        private String gameUrl;
        private String guideVideoPath;
        private String guideVoicePath;
        private int onlineWorkId;
        private int status;
        private String title;
        private String trueImg;

        public String getAnswerDesc() {
            return answerDesc;
        }

        public String getAnswerImg() {
            return answerImg;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public void setGameUrl(String gameUrl) {
            this.gameUrl = gameUrl;
        }

        public String getGuideVideoPath() {
            return guideVideoPath;
        }

        public String getGuideVoicePath() {
            return guideVoicePath;
        }

        public int getOnlineWorkId() {
            return onlineWorkId;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTrueImg() {
            return trueImg;
        }
    }
}
