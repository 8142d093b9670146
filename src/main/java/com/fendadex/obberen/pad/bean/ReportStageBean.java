/*
 * Holds a stage report that Gson fills from JSON. It carries scalar totals, per-answer records,
 * ability and content tables, review rows and next-stage suggestions, each kept in its own nested
 * bean. Nothing is computed on load. The getFormat getters turn float scores into display text
 * through format2String on every call. The plain getters return fields as parsed, so list and
 * object getters give null when their key was absent.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportStageBean {
  private List<AbilityAnalyseTableBean> abilityAnalyseTable;
  private List<AnswerInfoBean> answerInfo;
  private float best;
  private List<ContentModelBean> contentModel;
  /**
   * Gson reads correctRate from the JSON key "trueP" and over from "overP", so renaming either
   * field leaves the key it reads unchanged.
   */
  @SerializedName("trueP")
  private float correctRate;
  private int falseCount;
  private String learningTip;
  private NextStageBean nextStage;
  private List<NextStageSubjectBean> nextStageSubject;
  @SerializedName("overP")
  private float over;
  private List<StageReviewBean> stageReview;
  private String step;
  private float strive;
  private SubjectMasterBean subjectMaster;
  private String timeLongSum;
  private int trueCount;

  /**
   * Produces the shortest decimal text for a float. For example, 85.0f gives "85.0"; the first
   * regex strips the trailing zero run to "85.", and the second drops the dangling point, giving
   * "85". A value of 72.5f stays "72.5". Zeros before the point survive because the point breaks
   * the zero run, so 100.0f becomes "100". Text with no point, such as "NaN", is returned
   * untouched.
   */
  private String format2String(float f) {
    String str = String.valueOf(f);
    if (str.indexOf(".") > 0) {
      str = str.replaceAll("0+?$", "");// 去掉多余的0
      str = str.replaceAll("[.]$", "");// 如最后一位是.则去掉
    }
    return str;
  }

  public List<AbilityAnalyseTableBean> getAbilityAnalyseTable() {
    return this.abilityAnalyseTable;
  }

  public List<AnswerInfoBean> getAnswerInfo() {
    return this.answerInfo;
  }

  public float getBest() {
    return this.best;
  }

  public List<ContentModelBean> getContentModel() {
    return this.contentModel;
  }

  public float getCorrectRate() {
    return this.correctRate;
  }

  public int getFalseCount() {
    return this.falseCount;
  }

  /**
   * getFormatBest, getFormatOver and getFormatStrive all share format2String, so over 12.50f reads
   * "12.5" and strive 3.0f reads "3", while getBest, getOver and getStrive keep the raw floats.
   */
  public String getFormatBest() {
    return format2String(this.best);
  }

  public String getFormatOver() {
    return format2String(this.over);
  }

  public String getFormatStrive() {
    return format2String(this.strive);
  }

  public String getLearningTip() {
    return this.learningTip;
  }

  public NextStageBean getNextStage() {
    return this.nextStage;
  }

  public List<NextStageSubjectBean> getNextStageSubject() {
    return this.nextStageSubject;
  }

  public float getOver() {
    return this.over;
  }

  public List<StageReviewBean> getStageReview() {
    return this.stageReview;
  }

  public String getStep() {
    return this.step;
  }

  public float getStrive() {
    return this.strive;
  }

  public SubjectMasterBean getSubjectMaster() {
    return this.subjectMaster;
  }

  public String getTimeLongSum() {
    return this.timeLongSum;
  }

  public int getTrueCount() {
    return this.trueCount;
  }

  /**
   * One ability row, with score read against maxScore; both are floats taken as parsed, with no
   * range check.
   */
  public static class AbilityAnalyseTableBean {
    private float maxScore;
    private String name;
    private float score;

    public float getMaxScore() {
      return this.maxScore;
    }

    public String getName() {
      return this.name;
    }

    public float getScore() {
      return this.score;
    }
  }

  /**
   * Per-question answer record in which SerializedName maps the snake_case JSON keys onto
   * camelCase fields, while answer, guideVideoPath, questionIndex and timeLong are read under
   * their own names.
   */
  public static class AnswerInfoBean {
    private int answer;
    @SerializedName("answer_img_url")
    private String answerImgUrl;
    @SerializedName("counselor_analyze")
    private String counselorAnalyze;
    private String guideVideoPath;
    private int questionIndex;
    @SerializedName("target_point_name")
    private String targetPointName;
    private int timeLong;
    @SerializedName("true_img_url")
    private String trueImgUrl;

    public int getAnswer() {
      return this.answer;
    }

    public String getAnswerImgUrl() {
      return this.answerImgUrl;
    }

    public String getCounselorAnalyze() {
      return this.counselorAnalyze;
    }

    public String getGuideVideoPath() {
      return this.guideVideoPath;
    }

    public int getQuestionIndex() {
      return this.questionIndex;
    }

    /**
     * Only targetPointName is guarded here and returns "" when missing; the other string getters
     * in this class can return null.
     */
    public String getTargetPointName() {
      return StringUtils.null2Length0(this.targetPointName);
    }

    public int getTimeLong() {
      return this.timeLong;
    }

    public String getTrueImgUrl() {
      return this.trueImgUrl;
    }
  }

  public static class ContentModelBean {
    private float allAnswerP;
    private String name;
    private float userAnswerP;

    public float getAllAnswerP() {
      return this.allAnswerP;
    }

    public String getName() {
      return this.name;
    }

    public float getUserAnswerP() {
      return this.userAnswerP;
    }
  }

  public static class NextStageBean {
    private String content;
    private String courseNumber;
    private String liveNumber;
    private String subjectNumber;

    public String getContent() {
      return this.content;
    }

    public String getCourseNumber() {
      return this.courseNumber;
    }

    public String getLiveNumber() {
      return this.liveNumber;
    }

    public String getSubjectNumber() {
      return this.subjectNumber;
    }
  }

  /**
   * Both getters return "" instead of null, so callers can use the text without a null check.
   */
  public static class NextStageSubjectBean {
    private String subjectName;
    private String target;

    public String getSubjectName() {
      return StringUtils.null2Length0(this.subjectName);
    }

    public String getTarget() {
      return StringUtils.null2Length0(this.target);
    }
  }

  public static class StageReviewBean {
    private float avgCount;
    private String name;
    private String unit;
    private float userCount;

    /**
     * Same trimming as the outer format2String, so avgCount 4.0f shows as "4". The outer copy is
     * an instance method, which this static nested class cannot call without a ReportStageBean, so
     * keep the two copies in step.
     */
    private String format2String(float f) {
      String str = String.valueOf(f);
      if (str.indexOf(".") > 0) {
        str = str.replaceAll("0+?$", "");// 去掉多余的0
        str = str.replaceAll("[.]$", "");// 如最后一位是.则去掉
      }
      return str;
    }

    public float getAvgCount() {
      return this.avgCount;
    }

    public String getFormatAvgCount() {
      return format2String(this.avgCount);
    }

    public String getFormatUserCount() {
      return format2String(this.userCount);
    }

    public String getName() {
      return this.name;
    }

    public String getUnit() {
      return this.unit;
    }

    public float getUserCount() {
      return this.userCount;
    }
  }

  /**
   * Splits subject details into good and bad lists of the same SubjectDetailsBean shape; either
   * list is null when its key is missing.
   */
  public static class SubjectMasterBean {
    private List<SubjectDetailsBean> bad;
    private List<SubjectDetailsBean> good;

    public List<SubjectDetailsBean> getBad() {
      return this.bad;
    }

    public List<SubjectDetailsBean> getGood() {
      return this.good;
    }
  }

  /**
   * No field here has a SerializedName, so each field name is the JSON key Gson reads, and
   * renaming any of them, condendModuleName included, changes what gets filled.
   */
  public static class SubjectDetailsBean {
    private String condendModuleName;
    private int id;
    private String subjectName;
    private String tips;

    public String getCondendModuleName() {
      return this.condendModuleName;
    }

    public int getId() {
      return this.id;
    }

    public String getSubjectName() {
      return this.subjectName;
    }

    public String getTips() {
      return this.tips;
    }
  }
}
