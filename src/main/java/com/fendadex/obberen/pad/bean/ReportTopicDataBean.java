/*
 * Holds a topic report that Gson builds from JSON, covering counts and score text, per-answer
 * records, got and ungot point lists, an outline of titles and contents, and two score arrays. The
 * score arrays are kept as raw JsonArray for callers to walk. Some string getters pass through
 * StringUtils.null2Length0 and return "" for missing values, while the rest return fields as
 * parsed. In ContentBean and TitleBean, subjectTitle stays a raw JsonElement and is converted only
 * when its getter runs, so a payload with an unexpected shape still parses.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReportTopicDataBean {
  private List<AnswerInfoBean> answerInfo;
  private String categoryName;
  private String chineseReportUrl;
  private ExpressionBean expression;
  private int falseCount;
  private FirstTargetPointArrBean firstTargetPointArr;
  private List<GotPointBean> gotPoint;
  private String growUpImg;
  private int isNewEvaLog;
  private String learningTip;
  private String level;
  private String name;
  private OutlineBean outline;
  private int reportGenerateStatus;
  private String score;
  /**
   * No typed element class here, so callers reading scoreDetail or scoreTable can meet any JSON
   * shape inside the arrays.
   */
  private JsonArray scoreDetail;
  private JsonArray scoreTable;
  private String timeLongSum;
  private int trueCount;
  /**
   * trueP is text here, and getTrueP returns it unguarded, so it may be null; ReportStageBean
   * instead maps a key of this name into a float.
   */
  private String trueP;
  private List<GotPointBean> unGotPoint;
  private String wxAvatar;

  public List<AnswerInfoBean> getAnswerInfo() {
    return this.answerInfo;
  }

  public String getCategoryName() {
    return this.categoryName;
  }

  public String getChineseReportUrl() {
    return this.chineseReportUrl;
  }

  public ExpressionBean getExpression() {
    return this.expression;
  }

  public int getFalseCount() {
    return this.falseCount;
  }

  public FirstTargetPointArrBean getFirstTargetPointArr() {
    return this.firstTargetPointArr;
  }

  public List<GotPointBean> getGotPoint() {
    return this.gotPoint;
  }

  public String getGrowUpImg() {
    return this.growUpImg;
  }

  public int getIsNewEvaLog() {
    return this.isNewEvaLog;
  }

  /**
   * learningTip, level, name, score and timeLongSum come back as "" when absent; the other string
   * getters of this class return null in that case.
   */
  public String getLearningTip() {
    return StringUtils.null2Length0(this.learningTip);
  }

  public String getLevel() {
    return StringUtils.null2Length0(this.level);
  }

  public String getName() {
    return StringUtils.null2Length0(this.name);
  }

  public OutlineBean getOutline() {
    return this.outline;
  }

  public int getReportGenerateStatus() {
    return this.reportGenerateStatus;
  }

  /**
   * The overall score is text, so callers must parse it for arithmetic; when missing it reads "".
   */
  public String getScore() {
    return StringUtils.null2Length0(this.score);
  }

  public JsonArray getScoreDetail() {
    return this.scoreDetail;
  }

  public JsonArray getScoreTable() {
    return this.scoreTable;
  }

  public String getTimeLongSum() {
    return StringUtils.null2Length0(this.timeLongSum);
  }

  public int getTrueCount() {
    return this.trueCount;
  }

  public String getTrueP() {
    return this.trueP;
  }

  public List<GotPointBean> getUnGotPoint() {
    return this.unGotPoint;
  }

  public String getWxAvatar() {
    return this.wxAvatar;
  }

  public static class AnswerInfoBean {
    private int answer;
    /**
     * Gson accepts the description under any of these three keys, so a payload that uses
     * counselor_analyze, as ReportStageBean's answer record does, still fills answerDesc.
     */
    @SerializedName(value = "answerDesc", alternate = { "counselorAnalyze", "counselor_analyze" })
    private String answerDesc;
    @SerializedName("answer_img_id")
    private int answerImgId;
    @SerializedName("answer_img_url")
    private String answerImgUrl;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("content_module_id")
    private int contentModuleId;
    @SerializedName("content_module_name")
    private String contentModuleName;
    @SerializedName("content_module_score")
    private int contentModuleScore;
    @SerializedName("courseware_id")
    private int coursewareId;
    @SerializedName("courseware_name")
    private String coursewareName;
    /**
     * The score and weight values are Strings, so a JSON number such as 2 arrives as its text "2",
     * unlike the float score field below.
     */
    @SerializedName("false_score")
    private String falseScore;
    @SerializedName("false_weight")
    private String falseWeight;
    private String guideVideoPath;
    private int id;
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("question_index")
    private int questionIndex;
    private float score;
    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("target_point_id")
    private int targetPointId;
    @SerializedName("target_point_name")
    private String targetPointName;
    @SerializedName("time_long")
    private int timeLong;
    @SerializedName("true_img_id")
    private int trueImgId;
    @SerializedName("true_img_url")
    private String trueImgUrl;
    @SerializedName("true_score")
    private String trueScore;
    @SerializedName("true_weight")
    private String trueWeight;

    public int getAnswer() {
      return this.answer;
    }

    public String getAnswerDesc() {
      return this.answerDesc;
    }

    public int getAnswerImgId() {
      return this.answerImgId;
    }

    public String getAnswerImgUrl() {
      return this.answerImgUrl;
    }

    public int getCategoryId() {
      return this.categoryId;
    }

    public String getCategoryName() {
      return this.categoryName;
    }

    public int getContentModuleId() {
      return this.contentModuleId;
    }

    public String getContentModuleName() {
      return this.contentModuleName;
    }

    public int getContentModuleScore() {
      return this.contentModuleScore;
    }

    public int getCoursewareId() {
      return this.coursewareId;
    }

    public String getCoursewareName() {
      return this.coursewareName;
    }

    public String getFalseScore() {
      return this.falseScore;
    }

    public String getFalseWeight() {
      return this.falseWeight;
    }

    public String getGuideVideoPath() {
      return this.guideVideoPath;
    }

    public int getId() {
      return this.id;
    }

    public int getQuestionId() {
      return this.questionId;
    }

    public int getQuestionIndex() {
      return this.questionIndex;
    }

    public float getScore() {
      return this.score;
    }

    public String getSubjectName() {
      return this.subjectName;
    }

    public int getTargetPointId() {
      return this.targetPointId;
    }

    public String getTargetPointName() {
      return this.targetPointName;
    }

    public int getTimeLong() {
      return this.timeLong;
    }

    public int getTrueImgId() {
      return this.trueImgId;
    }

    public String getTrueImgUrl() {
      return this.trueImgUrl;
    }

    public String getTrueScore() {
      return this.trueScore;
    }

    public String getTrueWeight() {
      return this.trueWeight;
    }
  }

  /**
   * List form of the outline contents; TitleBean has the same five names, each held as a single
   * value.
   */
  public static class ContentBean {
    private List<String> classNameTitle;
    private List<String> moduleTitle;
    private List<String> studyContentTitle;
    /**
     * Typed as JsonElement so Gson accepts an array, string, object or null here without failing;
     * getSubjectTitle decides what to return.
     */
    private JsonElement subjectTitle;
    private List<String> thinkAbilityTitle;

    public List<String> getClassNameTitle() {
      return this.classNameTitle;
    }

    public List<String> getModuleTitle() {
      return this.moduleTitle;
    }

    public List<String> getStudyContentTitle() {
      return this.studyContentTitle;
    }

    /**
     * Parses again on each call. A JSON array such as ["A","B"] becomes a new two-item list, while
     * a missing or non-array value gives a new empty list. Because each call builds a fresh list,
     * edits to the returned list are not kept in the bean.
     */
    public List<String> getSubjectTitle() {
      if (this.subjectTitle != null && this.subjectTitle.isJsonArray()) {
        // The TypeToken carries the List<String> element type past erasure, so elements are read
        // as strings and a number element such as 5 comes back as "5".
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return GsonUtils.getGson().fromJson(this.subjectTitle, type);
      }
      return new ArrayList<>();
    }

    public List<String> getThinkAbilityTitle() {
      return this.thinkAbilityTitle;
    }
  }

  /**
   * Six values with no null guards: learnLong is text, and the rest are ints that default to 0
   * when their key is absent.
   */
  public static class ExpressionBean {
    private int answer;
    private int express;
    private String learnLong;
    private int operation;
    private int score;
    private int think;

    public int getAnswer() {
      return this.answer;
    }

    public int getExpress() {
      return this.express;
    }

    public String getLearnLong() {
      return this.learnLong;
    }

    public int getOperation() {
      return this.operation;
    }

    public int getScore() {
      return this.score;
    }

    public int getThink() {
      return this.think;
    }
  }

  /**
   * A named group of InfoBean rows; each row's name is null-guarded, but info itself can be null.
   */
  public static class FirstTargetPointArrBean {
    private List<InfoBean> info;
    private String name;

    public List<InfoBean> getInfo() {
      return this.info;
    }

    public String getName() {
      return this.name;
    }
  }

  /**
   * Shape shared by the gotPoint and unGotPoint lists: one courseware name with its point names.
   */
  public static class GotPointBean {
    private String coursewareName;
    private List<String> pointName;

    public String getCoursewareName() {
      return this.coursewareName;
    }

    public List<String> getPointName() {
      return this.pointName;
    }
  }

  /**
   * Same fields as ReportStageBean.AbilityAnalyseTableBean, except that getName here returns ""
   * instead of null.
   */
  public static class InfoBean {
    private float maxScore;
    private String name;
    private float score;

    public float getMaxScore() {
      return this.maxScore;
    }

    public String getName() {
      return StringUtils.null2Length0(this.name);
    }

    public float getScore() {
      return this.score;
    }
  }

  /**
   * Pairs the outline's title values in TitleBean with the matching content lists in ContentBean.
   */
  public static class OutlineBean {
    private ContentBean content;
    private TitleBean title;

    public ContentBean getContent() {
      return this.content;
    }

    public TitleBean getTitle() {
      return this.title;
    }
  }

  /**
   * Single-value counterpart of ContentBean; subjectTitle again stays a JsonElement, so the same
   * key can hold a primitive here and an array there.
   */
  public static class TitleBean {
    private String classNameTitle;
    private String moduleTitle;
    private String studyContentTitle;
    private JsonElement subjectTitle;
    private String thinkAbilityTitle;

    public String getClassNameTitle() {
      return this.classNameTitle;
    }

    public String getModuleTitle() {
      return this.moduleTitle;
    }

    public String getStudyContentTitle() {
      return this.studyContentTitle;
    }

    /**
     * Mirror of ContentBean.getSubjectTitle. Null, JSON null, array and object all give "". A
     * primitive goes through getAsString, so a number such as 3 comes back as "3".
     */
    public String getSubjectTitle() {
      if (this.subjectTitle == null || !this.subjectTitle.isJsonPrimitive()) {
        return "";
      }

      return this.subjectTitle.getAsString();
    }

    public String getThinkAbilityTitle() {
      return this.thinkAbilityTitle;
    }
  }
}
