/*
 * Holds a topic status response as nested Gson beans: code, msg and time wrap one DataBean, whose
 * nested beans carry user info, current and next course content, homework ranks, and per-chapter
 * knowledge, answer, expression and badge lists. Other nested beans have setters and hold slices
 * of the same kinds of data, plus lazily built tab labels and expand flags. Fields without
 * @SerializedName take their JSON key from the field name itself, so renaming such a field changes
 * the key it reads. Most getters return raw fields, which stay null when a key is absent; a few
 * String getters pass through StringUtils.null2Length0 so they never return null.
 */
package com.fendadex.obberen.pad.bean;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicStateBean {

    /**
     * getGameUrl returns this constant, not any value taken from the response, so the game URL
     * cannot change per response.
     */
    private static final String GAME_URL = "";
    private int code;
    private DataBean data;
    private String time;
    private String msg;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getGameUrl() {
        return GAME_URL;
    }

    public static class DataBean {

        private String advice;
        private int cur_stpe;
        private UserInfoBean user_info;
        private ContentBean content;
        private HomeworkBean homework;
        /**
         * These four lists are returned as parsed and are null, not empty, when the response omits
         * their key.
         */
        private List<KnowledgeInfoBean> knowledge_info;
        private List<AnswserInfoBean> answser_info;
        private List<ExpressionInfoBean> expression_info;
        private List<BadgeInfoBean> badge_info;
        private String is_child;

        public String getAdvice() {
            return advice;
        }

        public ContentBean getContent() {
            return content;
        }

        public int getCurStep() {
            return cur_stpe;
        }

        public UserInfoBean getUserInfo() {
            return user_info;
        }

        public HomeworkBean getHomework() {
            return homework;
        }

        public List<KnowledgeInfoBean> getKnowledgeInfo() {
            return knowledge_info;
        }

        public List<AnswserInfoBean> getAnswserInfo() {
            return answser_info;
        }

        public List<ExpressionInfoBean> getExpressionInfo() {
            return expression_info;
        }

        public List<BadgeInfoBean> getBadgeInfo() {
            return badge_info;
        }

        public String getIsChild() {
            return is_child;
        }

        /**
         * Gson would fill this only from a key literally named cleanIndices; otherwise it stays
         * false until setCleanIndices changes it.
         */
        private boolean cleanIndices;

        public boolean isCleanIndices() {
            return cleanIndices;
        }

        public void setCleanIndices(boolean cleanIndices) {
            this.cleanIndices = cleanIndices;
        }
    }

    public static class UserInfoBean {

        @SerializedName("student_name")
        private String studentName;
        @SerializedName("evaluation_name")
        private String evaluationName;
        private String avatar;
        @SerializedName("accuracy_rate")
        private float accuracyRate;
        @SerializedName("original_accuracy_rate")
        private float originalAccuracyRate;
        @SerializedName("show_original_accuracy_rate")
        private int showOriginalAccuracyRate;
        @SerializedName("answer_minute")
        private String answerMinute;
        @SerializedName("answer_second")
        private String answerSecond;
        @SerializedName("report_url")
        private String reportUrl;
        @SerializedName("live_start_time")
        private long liveStartTime;
        @SerializedName("live_end_time")
        private long liveEndTime;
        @SerializedName("is_first")
        private int isFirst;
        /**
         * Both counts are kept as Strings exactly as sent, so callers must parse them before doing
         * arithmetic.
         */
        @SerializedName("incorrect_num")
        private String incorrectNum;
        @SerializedName("correct_num")
        private String correctNum;

        public String getStudentName() {
            return studentName;
        }

        public String getEvaluationName() {
            return evaluationName;
        }

        public String getAvatar() {
            return avatar;
        }

        public float getAccuracyRate() {
            return accuracyRate;
        }

        public float getOriginalAccuracyRate() {
            return originalAccuracyRate;
        }

        public int getShowOriginalAccuracyRate() {
            return showOriginalAccuracyRate;
        }

        public String getAnswerMinute() {
            return answerMinute;
        }

        public String getAnswerSecond() {
            return answerSecond;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public long getLiveStartTime() {
            return liveStartTime;
        }

        public long getLiveEndTime() {
            return liveEndTime;
        }

        public int getIsFirst() {
            return isFirst;
        }

        public String getIncorrectNum() {
            return incorrectNum;
        }

        public String getCorrectNum() {
            return correctNum;
        }
    }

    /**
     * Wraps two ContentDetailsBean values, cur and next, and turns the comma-separated cn_names of
     * either into a list.
     */
    public static class ContentBean {
        private ContentDetailsBean cur;
        private ContentDetailsBean next;

        public ContentDetailsBean getCur() {
            return cur;
        }

        public ContentDetailsBean getNext() {
            return next;
        }

        /**
         * Splits next's cn_names on commas: "A,B" gives [A, B] and "A" gives [A]. Because
         * String.split drops trailing empty strings, "A,B," also gives [A, B], while ",A" gives
         * ["", A]. Since getCnNames never returns null, the TextUtils.isEmpty test catches both a
         * missing and an empty value.
         */
        public List<String> getNextCourse() {
            if (next != null && !TextUtils.isEmpty(next.getCnNames())) {
                if (next.getCnNames().contains(",")) {
                    // Arrays.asList returns a fixed-size list, so adding to or removing from this
                    // result throws UnsupportedOperationException, unlike the ArrayList returned
                    // by the other two branches.
                    return Arrays.asList(next.getCnNames().split(","));
                } else {
                    List<String> strings = new ArrayList<>(1);
                    strings.add(next.getCnNames());
                    return strings;
                }
            }
            // A fresh empty list is returned when next is null or has no cn_names, so callers can
            // iterate without a null check.
            return new ArrayList<>();
        }

        /**
         * Works like getNextCourse but on cur, with the same split rules and the same fixed-size
         * result when a comma is present.
         */
        public List<String> getCurrentCourse() {
            if (cur != null && !TextUtils.isEmpty(cur.getCnNames())) {
                if (cur.getCnNames().contains(",")) {
                    return Arrays.asList(cur.getCnNames().split(","));
                } else {
                    List<String> strings = new ArrayList<>(1);
                    strings.add(cur.getCnNames());
                    return strings;
                }
            }
            return new ArrayList<>();
        }
    }

    /**
     * getName, getDescription and getCnNames never return null; getAbility returns the raw list,
     * which is null when the key is absent.
     */
    public static class ContentDetailsBean {

        private String name;
        private String description;
        private List<AbilityBean> ability;
        @SerializedName("cn_names")
        private String cnNames;

        public String getName() {
            // null2Length0 swaps a missing value for a zero-length string, so text views and
            // string checks need no null guard.
            return StringUtils.null2Length0(name);
        }

        public String getDescription() {
            return StringUtils.null2Length0(description);
        }

        public List<AbilityBean> getAbility() {
            return ability;
        }

        public String getCnNames() {
            return StringUtils.null2Length0(cnNames);
        }
    }

    public static class AbilityBean {

        private String name;
        private int value;

        public String getName() {
            return StringUtils.null2Length0(name);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * time and rank are read from keys of those names and share the RankBean shape of index,
     * average and current.
     */
    public static class HomeworkBean {

        private int status;
        @SerializedName("finish_num")
        private int finishNum;
        @SerializedName("finish_question_num")
        private int finishQuestionNum;
        @SerializedName("true_p")
        private float trueP;
        private List<RankBean> time;
        private List<RankBean> rank;

        public int getStatus() {
            return status;
        }

        public int getFinishNum() {
            return finishNum;
        }

        public int getFinishQuestionNum() {
            return finishQuestionNum;
        }

        public float getTrueP() {
            return trueP;
        }

        public List<RankBean> getTime() {
            return time;
        }

        public List<RankBean> getRank() {
            return rank;
        }
    }

    public static class RankBean {

        private int index;
        private float average;
        private float current;
        private int status;

        public int getIndex() {
            return index;
        }

        public float getAverage() {
            return average;
        }

        public float getCurrent() {
            return current;
        }
    }

    /**
     * status is a String here but an int in AnswserInfoBean; Gson throws while parsing when a JSON
     * value cannot be converted to the declared type.
     */
    public static class KnowledgeInfoBean {

        @SerializedName("chapter_name")
        private String chapterName;
        private int sort;
        private List<String> list;
        private String status;

        public String getChapterName() {
            return chapterName;
        }

        public int getSort() {
            return sort;
        }

        public List<String> getList() {
            return list;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * The type name is spelled as it stands to pair with the answser_info list in DataBean;
     * answer_prikey_id and the other snake_case keys map onto camelCase fields.
     */
    public static class AnswserInfoBean {

        @SerializedName("question_index")
        private String questionIndex;
        @SerializedName("answer_prikey_id")
        private String answerPrikeyId;
        @SerializedName("courseware_id")
        private String coursewareId;
        @SerializedName("answer_url")
        private String answerUrl;
        @SerializedName("guide_video_url")
        private String guideVideoUrl;
        @SerializedName("true_img_url")
        private String trueImgUrl;
        @SerializedName("is_correct")
        private int isCorrect;
        private int status;
        @SerializedName("answer_desc")
        private String answerDesc;

        public String getQuestionIndex() {
            return questionIndex;
        }

        public String getAnswerPrikeyId() {
            return answerPrikeyId;
        }

        public String getCoursewareId() {
            return coursewareId;
        }

        public String getAnswerUrl() {
            return answerUrl;
        }

        public String getGuideVideoUrl() {
            return guideVideoUrl;
        }

        public String getTrueImgUrl() {
            return trueImgUrl;
        }

        public int getIsCorrect() {
            return isCorrect;
        }

        public int getStatus() {
            return status;
        }

        public String getAnswerDesc() {
            return answerDesc;
        }
    }

    public static class ExpressionInfoBean {

        private int sort;
        @SerializedName("chapter_name")
        private String chapterName;
        /**
         * The JSON key befor fills the field before; Gson also writes befor when serializing, so
         * the key must not be "corrected".
         */
        @SerializedName("befor")
        private ExpressionDetailsBean before;
        /**
         * lesson, work and after have no annotation and are read from keys matching their field
         * names.
         */
        private ExpressionDetailsBean lesson;
        private ExpressionDetailsBean work;
        private ExpressionDetailsBean after;

        public int getSort() {
            return sort;
        }

        public String getChapterName() {
            return StringUtils.null2Length0(chapterName);
        }

        public ExpressionDetailsBean getBefore() {
            return before;
        }

        public ExpressionDetailsBean getLesson() {
            return lesson;
        }

        public ExpressionDetailsBean getWork() {
            return work;
        }

        public ExpressionDetailsBean getAfter() {
            return after;
        }
    }

    /**
     * Types differ by key: counts and flags are ints, true_tag and time_tag are floats, and
     * true_num, star_num, time_matching and status stay Strings as sent.
     */
    public static class ExpressionDetailsBean {

        @SerializedName("go_up_num")
        private int goUpNum;
        @SerializedName("question_num")
        private int questionNum;
        @SerializedName("true_num")
        private String trueNum;
        @SerializedName("review_flag")
        private int reviewFlag;
        @SerializedName("summary_flag")
        private int summaryFlag;
        @SerializedName("sort_tag")
        private int sortTag;
        /**
         * The time is kept as separate minute and second ints rather than one total.
         */
        private int second;
        @SerializedName("time_matching")
        private String timeMatching;
        @SerializedName("true_tag")
        private float trueTag;
        @SerializedName("time_tag")
        private float timeTag;
        private int minute;
        private String status;
        @SerializedName("star_tag")
        private int starTag;
        @SerializedName("star_num")
        private String starNum;

        public int getGoUpNum() {
            return goUpNum;
        }

        public int getQuestionNum() {
            return questionNum;
        }

        public String getTrueNum() {
            return trueNum;
        }

        public int getSummaryFlag() {
            return summaryFlag;
        }

        public int getReviewFlag() {
            return reviewFlag;
        }

        public int getSortTag() {
            return sortTag;
        }

        public int getSecond() {
            return second;
        }

        public String getTimeMatching() {
            return timeMatching;
        }

        public float getTrueTag() {
            return trueTag;
        }

        public float getTimeTag() {
            return timeTag;
        }

        public int getMinute() {
            return minute;
        }

        public String getStatus() {
            return status;
        }

        public int getStarTag() {
            return starTag;
        }

        public String getStarNum() {
            return starNum;
        }
    }

    /**
     * Pairs a selected index with a list of ExpressionInfoBean and derives one tab label per list
     * entry.
     */
    public static class TopicExpressionInfoBean {
        private int index;
        private List<ExpressionInfoBean> list;

        public List<ExpressionInfoBean> getExpressionInfoBean() {
            return list;
        }

        public int getIndex() {
            return index;
        }

        private List<String> tab;

        /**
         * Builds the labels on first call, one per entry: a list of 3 gives 第1讲, 第2讲, 第3讲. A null
         * list caches an empty tab list. The cached list is kept afterwards, so a later setList
         * does not rebuild it, and the caller receives the same mutable list each time.
         */
        public List<String> getListTab() {
            if (tab == null) {
                tab = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        tab.add("第" + (i + 1) + "讲");
                    }
                }
            }
            return tab;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setList(List<ExpressionInfoBean> list) {
            this.list = list;
        }
    }

    public static class BadgeInfoBean {
        private String desc;
        @SerializedName("medal_level")
        private int medalLevel;
        private String name;
        @SerializedName("icon_url")
        private String iconUrl;
        private int status;
        private int type;
        private int sort;
        @SerializedName("type_text")
        private String typeText;
        @SerializedName("up_tag")
        private String upTag;

        public String getDesc() {
            return desc;
        }

        public int getMedalLevel() {
            return medalLevel;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getSort() {
            return sort;
        }

        public String getTypeText() {
            return typeText;
        }

        public String getUpTag() {
            return upTag;
        }
    }

    /**
     * Holds only a KnowledgeInfoBean list set from outside; getKnowledgeList returns it as stored.
     */
    public static class TopicKnowledgeListBean {
        private List<KnowledgeInfoBean> list;

        public void setList(List<KnowledgeInfoBean> list) {
            this.list = list;
        }

        public List<KnowledgeInfoBean> getKnowledgeList() {
            return list;
        }
    }

    public static class TopicAnswerListBean {
        private List<AnswserInfoBean> list;

        public List<AnswserInfoBean> getList() {
            return list;
        }

        public void setList(List<AnswserInfoBean> list) {
            this.list = list;
        }
    }

    /**
     * Combines one UserInfoBean and a badge list, both supplied through setters and null until
     * set.
     */
    public static class TopicHeaderBean {
        private UserInfoBean userInfo;
        private List<BadgeInfoBean> badgeInfo;

        public List<BadgeInfoBean> getBadgeInfo() {
            return badgeInfo;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setBadgeInfo(List<BadgeInfoBean> badgeInfo) {
            this.badgeInfo = badgeInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * getContent never returns null; expand starts false and changes only through setExpand.
     */
    public static class TopicStudySuggestBean {

        private String content;
        private boolean expand;

        public String getContent() {
            return StringUtils.null2Length0(content);
        }

        public boolean isExpand() {
            return expand;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }
    }

    /**
     * Keeps the current index and step, set from outside, together with lazily built step labels
     * and expand flags.
     */
    public static class TopicStepBean {
        private int curIndex;
        private int curStep;
        private List<String> tab;
        private List<Boolean> expand;

        public int getCurIndex() {
            return curIndex;
        }

        public int getCurStep() {
            return curStep;
        }

        /**
         * Creates eight false flags on first call and then returns the same mutable list, so flags
         * a caller toggles persist for later calls.
         */
        public List<Boolean> getListExpand() {
            if (expand == null) {
                expand = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    expand.add(false);
                }
            }
            return expand;
        }

        /**
         * The loop runs i from 1 to 7, giving seven labels, STEP1 to STEP7, built once and then
         * reused.
         */
        public List<String> getListStep() {
            if (tab == null) {
                tab = new ArrayList<>();
                for (int i = 1; i < 8; i++) {
                    tab.add("STEP" + i);
                }
            }
            return tab;
        }

        public void setCurIndex(int curIndex) {
            this.curIndex = curIndex;
        }

        public void setCurStep(int curStep) {
            this.curStep = curStep;
        }
    }

}
