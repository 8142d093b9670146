/*
 * Read-only report of an evaluation. It holds counts, a true rate as both float and string, tips,
 * an ability table, two analysis tables, demo lesson details, a recommended next evaluation and
 * level lists. Public fields have no getters and are read directly, while private ones go through
 * getters. Some values stay as raw Gson JsonObject values for the caller to read.
 */
package com.fendadex.obberen.pad.bean;

import com.google.gson.JsonObject;
import java.util.List;

/**
 * Report of an evaluation: rates, counts, tips, ability tables and the recommended next evaluation.
 */
public class ReportDataBean {
    /**
     * Public fields have no getters, so code reads and writes them directly.
     */
    public int catePid;
    public String evaExplain;
    public List<LevelDetailBean> levelDetail;
    public List<LevelBean> levelInfo;
    public String wxAvatar;
    private AbilityAnalyseTableBean abilityAnalyseTable;
    private List<AbilityTableBean> abilityTable;
    private String activityUrl;
    private List<AnswerInfoBean> answerInfo;
    private String badLearningTip;
    private DemoInfoBean demoInfo;
    private String evaStep;
    private int falseCount;
    private String goodLearningTip;
    private String learningTip;
    private String qrcodePath;
    private String recommendDesc;
    private RecommendEva recommendEva;
    private String score;
    /**
     * A raw JsonObject, unlike the camp report's JsonArray table, so its keys are read by the
     * caller.
     */
    private JsonObject scoreTable;
    private String step;
    private String studentTypeName;
    /**
     * Shares InfoBean with abilityAnalyseTable, so both tables have the same row shape.
     */
    private TargetPointAnalyseTableBean targetPointAnalyseTable;
    private String timeLongSum;
    private int trueCount;
    /**
     * The rate comes as a float and as a ready string; this class does not keep them in step.
     */
    private float trueRate;
    private String trueRateString;

    public AbilityAnalyseTableBean getAbilityAnalyseTable() {
        return abilityAnalyseTable;
    }

    public List<AbilityTableBean> getAbilityTable() {
        return abilityTable;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public List<AnswerInfoBean> getAnswerInfo() {
        return answerInfo;
    }

    public String getBadLearningTip() {
        return badLearningTip;
    }

    public DemoInfoBean getDemoInfo() {
        return demoInfo;
    }

    public String getEvaStep() {
        return evaStep;
    }

    public int getFalseCount() {
        return falseCount;
    }

    public String getGoodLearningTip() {
        return goodLearningTip;
    }

    public String getLearningTip() {
        return learningTip;
    }

    public String getQrcodePath() {
        return qrcodePath;
    }

    public String getRecommendDesc() {
        return recommendDesc;
    }

    public RecommendEva getRecommendEva() {
        return recommendEva;
    }

    public String getScore() {
        return score;
    }

    public JsonObject getScoreTable() {
        return scoreTable;
    }

    public String getStep() {
        return step;
    }

    public String getStudentTypeName() {
        return studentTypeName;
    }

    public TargetPointAnalyseTableBean getTargetPointAnalyseTable() {
        return targetPointAnalyseTable;
    }

    public String getTimeLongSum() {
        return timeLongSum;
    }

    public int getTrueCount() {
        return trueCount;
    }

    public float getTrueRate() {
        return trueRate;
    }

    public String getTrueRateString() {
        return trueRateString;
    }

    /**
     * Wraps a list of InfoBean rows, which is null when absent.
     */
    public static class AbilityAnalyseTableBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }
    }

    public static class AbilityTableBean {
        /**
         * Plain ints with no meaning given here; each is 0 when absent.
         */
        private int index;
        private int status;
        private String targetPointName;

        public int getIndex() {
            return index;
        }

        public int getStatus() {
            return status;
        }

        public String getTargetPointName() {
            return targetPointName;
        }
    }

    /**
     * Like the camp report's answer entry, plus an analysis text and an int timeout flag.
     */
    public static class AnswerInfoBean {
        private int answer;
        private String answerDesc;
        private String answerImgUrl;
        private String counselorAnalyze;
        private String guideVideoPath;
        /**
         * An int, not a boolean, so code compares it with a number.
         */
        private int isTimeOut;
        private float score;
        private String targetPointName;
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

        public String getCounselorAnalyze() {
            return counselorAnalyze;
        }

        public String getGuideVideoPath() {
            return guideVideoPath;
        }

        public int getIsTimeOut() {
            return isTimeOut;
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

    public static class DemoInfoBean {
        /**
         * Three public int statuses read directly, next to private fields that have getters.
         */
        public int attendStatus;
        public int payStatus;
        public int subscribeStatus;
        private String content;
        private String coverUrl;
        /**
         * An int flag, 0 when absent.
         */
        private int isMatching;
        private String startTime;
        private String target;

        public String getContent() {
            return content;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getIsMatching() {
            return isMatching;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTarget() {
            return target;
        }
    }

    public static class InfoBean {
        /**
         * The public fields have no getters; percent is a float given by the data, not computed
         * from score and maxScore here.
         */
        public int goodStatus;
        public float percent;
        public int upStatus;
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

    /**
     * A level's name, its total and correct counts and an up status, all public with no getters.
     */
    public static class LevelBean {
        public String levelName;
        public int totalNum;
        public int trueNum;
        public int upStatus;
    }

    /**
     * A level name and its description, both public.
     */
    public static class LevelDetailBean {
        public String desc;
        public String levelName;
    }

    public static class RecommendEva {
        private String code;
        /**
         * Raw JSON, so its keys are left to the caller.
         */
        private JsonObject courseConfig;
        private String gameUrl;
        private int id;
        private String name;
        /**
         * An int code, 0 when absent.
         */
        private int status;

        public String getCode() {
            return code;
        }

        public JsonObject getCourseConfig() {
            return courseConfig;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Same row type as the ability table.
     */
    public static class TargetPointAnalyseTableBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }
    }
}
