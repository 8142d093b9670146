/*
 * Carries what one answer view shows for a question: its position and the list counts, the ids,
 * the title, image and game urls, the explanation text, guide media paths, the result and retry
 * flags, the play mode and a statistics id. It is Parcelable, so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order, and CREATOR connects that constructor to the framework. The play mode is sent as its
 * integer type and rebuilt with PlayMode.getEnum.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendadex.obberen.pad.enums.PlayMode;

public class AnswerViewBean implements Parcelable {

    /**
     * The public no-arg constructor is for building the bean in code. CREATOR uses the protected
     * Parcel constructor instead.
     */
    public AnswerViewBean() {
    }

    /**
     * 评测题的类别：组成部分：activity构成部分；  自由组合部分：卡片构成部分；
     */
    private PlayMode partHomeEnum = PlayMode.NORMAL;

    /**
     * 当前题位置
     */
    private int position;

    /**
     * 展示列表题的个数
     */
    private int listSize;

    /**
     * 全部数量
     */
    private int total;

    /**
     * 展示题目
     */
    private int onlineWorkId;

    /**
     * 课节，章节，具体题目的index：evaId,testId,level
     */
    private int evdId;
    /**
     * testId and level share the comment above with evdId. All three are ints and are parcelled in
     * the order evdId, testId, level.
     */
    private int testId;
    private int level;
    /**
     * 展示标题
     */
    private String title;

    /**
     * 用户作答时——bitmap转为地址
     */
    private String mineUrl;

    /**
     * 结果页--正确答案展示bitmap转为网路地址
     */
    private String answerUrl;

    /**
     * 游戏部分转为网路地址
     */
    private String gameUrl;

    /**
     * 展示解析
     */
    private String answerDesc;

    /**
     * 演示讲解视频的path
     */
    private String guideVideoPath;

    /**
     * 演示讲解影音的path
     */
    private String guideVoicePath;

    /**
     * 展示作答结果
     */
    private boolean answerResult;

    /**
     * 是否显示重做按钮
     */
    private boolean showRetry;

    /**
     * 用于神策统计信息logId
     */
    private String sensors;

    public String getAnswerDesc() {
        return answerDesc;
    }

    public boolean getAnswerResult() {
        return answerResult;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public int getEvdId() {
        return evdId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getGuideVideoPath() {
        return guideVideoPath;
    }

    public String getGuideVoicePath() {
        return guideVoicePath;
    }

    public int getLevel() {
        return level;
    }

    public int getListSize() {
        return listSize;
    }

    public String getMineUrl() {
        return mineUrl;
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public PlayMode getPartHomeEnum() {
        return partHomeEnum;
    }

    public int getPosition() {
        return position;
    }

    public String getSensors() {
        return sensors;
    }

    public boolean getShowRetry() {
        return showRetry;
    }

    public int getTestId() {
        return testId;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public void setAnswerDesc(String answerDesc) {
        this.answerDesc = answerDesc;
    }

    public void setAnswerResult(boolean answerResult) {
        this.answerResult = answerResult;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public void setEvdId(int evdId) {
        this.evdId = evdId;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setGuideVideoPath(String guideVideoPath) {
        this.guideVideoPath = guideVideoPath;
    }

    public void setGuideVoicePath(String guideVoicePath) {
        this.guideVoicePath = guideVoicePath;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    public void setMineUrl(String mineUrl) {
        this.mineUrl = mineUrl;
    }

    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public void setPartHomeEnum(PlayMode partHomeEnum) {
        this.partHomeEnum = partHomeEnum;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSensors(String sensors) {
        this.sensors = sensors;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: seven ints from position to level, then seven strings
        // from title to guideVoicePath, then two bytes, then the play-mode int, then sensors. A
        // new field must be written here and read in the constructor at the same position.
        dest.writeInt(this.position);
        dest.writeInt(this.listSize);
        dest.writeInt(this.total);
        dest.writeInt(this.onlineWorkId);
        dest.writeInt(this.evdId);
        dest.writeInt(this.testId);
        dest.writeInt(this.level);
        dest.writeString(this.title);
        dest.writeString(this.mineUrl);
        dest.writeString(this.answerUrl);
        dest.writeString(this.gameUrl);
        dest.writeString(this.answerDesc);
        dest.writeString(this.guideVideoPath);
        dest.writeString(this.guideVoicePath);
        // Booleans are written as the byte 1 or 0. The constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (this.answerResult ? 1 : 0));
        dest.writeByte((byte) (this.showRetry ? 1 : 0));
        // partHomeEnum must not be null at this point. It defaults to PlayMode.NORMAL, but after
        // setPartHomeEnum(null) this call throws NullPointerException.
        dest.writeInt(this.partHomeEnum.getType());
        dest.writeString(this.sensors);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them. If one read is moved, every
     * later field receives the wrong value.
     */
    protected AnswerViewBean(Parcel in) {
        this.position = in.readInt();
        this.listSize = in.readInt();
        this.total = in.readInt();
        this.onlineWorkId = in.readInt();
        this.evdId = in.readInt();
        this.testId = in.readInt();
        this.level = in.readInt();
        this.title = in.readString();
        this.mineUrl = in.readString();
        this.answerUrl = in.readString();
        this.gameUrl = in.readString();
        this.answerDesc = in.readString();
        this.guideVideoPath = in.readString();
        this.guideVoicePath = in.readString();
        this.answerResult = in.readByte() != 0;
        this.showRetry = in.readByte() != 0;
        // The stored int is mapped back through PlayMode.getEnum. What an unmatched int yields
        // depends on that method.
        this.partHomeEnum = PlayMode.getEnum(in.readInt());
        this.sensors = in.readString();
    }

    /**
     * The Android framework finds this public static final field by the name CREATOR when it
     * rebuilds beans from a Parcel.
     */
    public static final Creator<AnswerViewBean> CREATOR = new Creator<AnswerViewBean>() {
        @Override
        public AnswerViewBean createFromParcel(Parcel source) {
            return new AnswerViewBean(source);
        }

        @Override
        public AnswerViewBean[] newArray(int size) {
            // Returns an array of the requested size in which every slot is null.
            return new AnswerViewBean[size];
        }
    };
}
