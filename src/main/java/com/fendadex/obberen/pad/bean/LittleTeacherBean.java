/*
 * Carries one little-teacher record (subject and chapter names, video and snapshot URLs, teacher
 * comment, verification details and upload limits) through getters and setters. It also flattens
 * the record into an Android Parcel so it can be passed between components. writeToParcel writes
 * the parcelled fields in one fixed sequence, and both the Parcel constructor (reached through
 * CREATOR) and readFromParcel read them back in that same sequence. The two speak counters are
 * outside that stream, so a copy rebuilt from a Parcel carries them as 0. No value is checked
 * anywhere: every field takes whatever the setters or the Parcel supply.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小老师实体类
 */
public class LittleTeacherBean implements Parcelable {
    /**
     * The Android Parcelable contract looks this object up by name, so it has to stay public
     * static final and be called CREATOR, or unparcelling this type fails at runtime.
     */
    public static final Creator<LittleTeacherBean> CREATOR = new Creator<LittleTeacherBean>() {
        @Override
        public LittleTeacherBean createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, so the read sequence lives there and
            // has to keep matching writeToParcel.
            return new LittleTeacherBean(in);
        }

        @Override
        public LittleTeacherBean[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null; the framework
            // fills them one element at a time.
            return new LittleTeacherBean[size];
        }
    };
    // 以下两个字段不参与 Parcel 序列化
    private int speakLittleTeacher;
    /**
     * Because writeToParcel skips both counters, a bean that crosses a Parcel arrives with them at
     * 0, and readFromParcel leaves whatever values the receiving object already had.
     */
    private int speakLoudLittleTeacher;
    //小老师学科
    private String subjectName;
    //大章节
    private String chapterName;
    //小老师视频地址
    private String videoUrl;
    //小老师视频截图地址
    private String videoImgUrl;
    //老师评价语音地址
    private String commentVoiceUrl;
    //老师评语
    private String commentText;
    //老师是否已评价
    private boolean ifComment;
    //老师评价结果
    private int commentResult;
    //验证状态
    private int verifyStatus;
    //校验描述
    private String verifyDescription;
    //审核通过时间
    private String verifyTime;
    //小老师文字指导家长取值
    private String textParentReadingTime;
    //分享地址
    private String shareUrl;
    //小老师语音指导家长取值
    private String voiceParentReadingTime;
    //小老师求助视频地址
    private String helpVideoUrl;
    //老师批改图片地址
    private String helpPicUrl;
    //验证人头像
    private String verifyerUrl;
    //验证人
    private String verifyer;
    //验证人ID
    private int verifyerId;
    //老师评论ID
    private int commentId;
    //老师名字
    private String commenter;
    //老师的头像
    private String commenterUrl;
    //老师评语语音的头像
    private String commenterPortrait;
    //小老师节点上传状态
    private int uploadStatus;
    //上传时间限制
    private long limitTime;
    //视频时长限制
    private long littleTeacherVideoTimeLongLimit;
    //上传次数
    private int uploadCount;

    /**
     * The no-argument constructor leaves every String null, every int and long 0 and ifComment
     * false, so a bean filled through the setters starts from those defaults.
     */
    public LittleTeacherBean() {
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getCommentId() {
        return commentId;
    }

    public int getCommentResult() {
        return commentResult;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentVoiceUrl() {
        return commentVoiceUrl;
    }

    public String getCommenter() {
        return commenter;
    }

    public String getCommenterPortrait() {
        return commenterPortrait;
    }

    public String getCommenterUrl() {
        return commenterUrl;
    }

    public String getHelpPicUrl() {
        return helpPicUrl;
    }

    public String getHelpVideoUrl() {
        return helpVideoUrl;
    }

    /**
     * Reads the same ifComment field as isIfComment, so code using either getter name always sees
     * one value.
     */
    public boolean getIfComment() {
        return ifComment;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public long getLittleTeacherVideoTimeLongLimit() {
        return littleTeacherVideoTimeLongLimit;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getSpeakLittleTeacher() {
        return speakLittleTeacher;
    }

    public int getSpeakLoudLittleTeacher() {
        return speakLoudLittleTeacher;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTextParentReadingTime() {
        return textParentReadingTime;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public String getVerifyDescription() {
        return verifyDescription;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    public String getVerifyer() {
        return verifyer;
    }

    public int getVerifyerId() {
        return verifyerId;
    }

    public String getVerifyerUrl() {
        return verifyerUrl;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVoiceParentReadingTime() {
        return voiceParentReadingTime;
    }

    /**
     * Reads the same field as getIfComment.
     */
    public boolean isIfComment() {
        return ifComment;
    }

    /**
     * Refills an existing instance from a Parcel in exactly the order writeToParcel uses: strings
     * with readString, ifComment as one byte, and ints and longs at their own widths. A Parcel
     * holds no field names, so a skipped, extra or reordered read shifts every later value. For
     * instance, reading verifyStatus before commentResult would silently swap those two ints. The
     * speak counters are not read, so they keep whatever this object held before the call.
     */
    public void readFromParcel(Parcel in) {
        //小老师课程名字
        this.subjectName = in.readString();
        //任务名字
        this.chapterName = in.readString();
        //老师讲解视频地址
        this.videoUrl = in.readString();
        //老师讲解视频关键帧
        this.videoImgUrl = in.readString();
        //语音评论地址
        this.commentVoiceUrl = in.readString();
        //老师评语
        this.commentText = in.readString();
        //老师是否已评价
        this.ifComment = in.readByte() != 0;
        //评价结果
        this.commentResult = in.readInt();
        //验证状态
        this.verifyStatus = in.readInt();
        //校验描述
        this.verifyDescription = in.readString();
        //审核时间
        this.verifyTime = in.readString();
        //小老师文字指导家长取值
        this.textParentReadingTime = in.readString();
        //分享地址
        this.shareUrl = in.readString();
        //小老师语音指导家长取值
        this.voiceParentReadingTime = in.readString();
        //小老师求助视频地址
        this.helpVideoUrl = in.readString();
        //老师批改图片地址
        this.helpPicUrl = in.readString();
        //验证人头像
        this.verifyerUrl = in.readString();
        //验证人
        this.verifyer = in.readString();
        //验证人ID
        this.verifyerId = in.readInt();
        //老师评论ID
        this.commentId = in.readInt();
        //老师名字
        this.commenter = in.readString();
        //老师的头像
        this.commenterUrl = in.readString();
        //老师评语语音的头像
        this.commenterPortrait = in.readString();
        //小老师节点上传状态
        this.uploadStatus = in.readInt();
        //上传时间限制
        this.limitTime = in.readLong();
        //视频时长限制
        this.littleTeacherVideoTimeLongLimit = in.readLong();
        //上传次数
        this.uploadCount = in.readInt();
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCommentResult(int commentResult) {
        this.commentResult = commentResult;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setCommentVoiceUrl(String commentVoiceUrl) {
        this.commentVoiceUrl = commentVoiceUrl;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public void setCommenterPortrait(String commenterPortrait) {
        this.commenterPortrait = commenterPortrait;
    }

    public void setCommenterUrl(String commenterUrl) {
        this.commenterUrl = commenterUrl;
    }

    public void setHelpPicUrl(String helpPicUrl) {
        this.helpPicUrl = helpPicUrl;
    }

    public void setHelpVideoUrl(String helpVideoUrl) {
        this.helpVideoUrl = helpVideoUrl;
    }

    /**
     * Whatever is set here is written as the single byte 1 or 0 when the bean is parcelled.
     */
    public void setIfComment(boolean ifComment) {
        this.ifComment = ifComment;
    }

    public void setLimitTime(long limitTime) {
        this.limitTime = limitTime;
    }

    public void setLittleTeacherVideoTimeLongLimit(long littleTeacherVideoTimeLongLimit) {
        this.littleTeacherVideoTimeLongLimit = littleTeacherVideoTimeLongLimit;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSpeakLittleTeacher(int speakLittleTeacher) {
        this.speakLittleTeacher = speakLittleTeacher;
    }

    public void setSpeakLoudLittleTeacher(int speakLoudLittleTeacher) {
        this.speakLoudLittleTeacher = speakLoudLittleTeacher;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTextParentReadingTime(String textParentReadingTime) {
        this.textParentReadingTime = textParentReadingTime;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setVerifyDescription(String verifyDescription) {
        this.verifyDescription = verifyDescription;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    public void setVerifyer(String verifyer) {
        this.verifyer = verifyer;
    }

    public void setVerifyerId(int verifyerId) {
        this.verifyerId = verifyerId;
    }

    public void setVerifyerUrl(String verifyerUrl) {
        this.verifyerUrl = verifyerUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVoiceParentReadingTime(String voiceParentReadingTime) {
        this.voiceParentReadingTime = voiceParentReadingTime;
    }

    /**
     * Prints the 27 parcelled fields in declaration order and leaves out the two speak counters.
     * The value of uploadCount appears under the label uploadTime, so search logs for that label.
     */
    @Override
    public String toString() {
        return "LittleTeacherBean{" +
                "subjectName='" + subjectName + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoImgUrl='" + videoImgUrl + '\'' +
                ", commentVoiceUrl='" + commentVoiceUrl + '\'' +
                ", commentText='" + commentText + '\'' +
                ", ifComment=" + ifComment +
                ", commentResult=" + commentResult +
                ", verifyStatus=" + verifyStatus +
                ", verifyDescription='" + verifyDescription + '\'' +
                ", verifyTime='" + verifyTime + '\'' +
                ", textParentReadingTime='" + textParentReadingTime + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", voiceParentReadingTime='" + voiceParentReadingTime + '\'' +
                ", helpVideoUrl='" + helpVideoUrl + '\'' +
                ", helpPicUrl='" + helpPicUrl + '\'' +
                ", verifyerUrl='" + verifyerUrl + '\'' +
                ", verifyer='" + verifyer + '\'' +
                ", verifyerId=" + verifyerId +
                ", commentId=" + commentId +
                ", commenter='" + commenter + '\'' +
                ", commenterUrl='" + commenterUrl + '\'' +
                ", commenterPortrait='" + commenterPortrait + '\'' +
                ", uploadStatus=" + uploadStatus +
                ", limitTime=" + limitTime +
                ", littleTeacherVideoTimeLongLimit=" + littleTeacherVideoTimeLongLimit +
                ", uploadTime=" + uploadCount +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so the Parcel needs no
        // special-content flag for this object.
        return 0;
    }

    /**
     * Writes 27 values in a fixed order and never consults flags. ifComment goes out as one byte,
     * 1 for true and 0 for false; the readers test it with != 0, so any nonzero byte comes back as
     * true. Adding a field means adding its write here and the matching read at the same position
     * in both the Parcel constructor and readFromParcel; otherwise every value after it is
     * misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //小老师课程名字
        dest.writeString(subjectName);
        //任务名字
        dest.writeString(chapterName);
        //老师讲解视频地址
        dest.writeString(videoUrl);
        //老师讲解视频关键帧
        dest.writeString(videoImgUrl);
        //语音评论地址
        dest.writeString(commentVoiceUrl);
        //老师评语
        dest.writeString(commentText);
        //老师是否已评价
        dest.writeByte(ifComment ? (byte) 1 : 0);
        //评价结果
        dest.writeInt(commentResult);
        //验证状态
        dest.writeInt(verifyStatus);
        //校验描述
        dest.writeString(verifyDescription);
        //审核时间
        dest.writeString(verifyTime);
        //小老师文字指导家长取值
        dest.writeString(textParentReadingTime);
        //分享地址
        dest.writeString(shareUrl);
        //小老师语音指导家长取值
        dest.writeString(voiceParentReadingTime);
        //小老师求助视频地址
        dest.writeString(helpVideoUrl);
        //老师批改图片地址
        dest.writeString(helpPicUrl);
        //验证人头像
        dest.writeString(verifyerUrl);
        //验证人
        dest.writeString(verifyer);
        //验证人ID
        dest.writeInt(verifyerId);
        //老师评论ID
        dest.writeInt(commentId);
        //老师名字
        dest.writeString(commenter);
        //老师的头像
        dest.writeString(commenterUrl);
        //老师评语语音的头像
        dest.writeString(commenterPortrait);
        //小老师节点上传状态
        dest.writeInt(uploadStatus);
        //上传时间限制
        dest.writeLong(limitTime);
        //视频时长限制
        dest.writeLong(littleTeacherVideoTimeLongLimit);
        //上传次数
        dest.writeInt(uploadCount);
    }

    /**
     * Called by CREATOR.createFromParcel. It repeats readFromParcel's sequence line for line, so
     * any change to the wire order has to be made here, in readFromParcel and in writeToParcel
     * together. The speak counters are not in the stream and start at 0 in a bean built here.
     */
    protected LittleTeacherBean(Parcel in) {
        //小老师课程名字
        this.subjectName = in.readString();
        //任务名字
        this.chapterName = in.readString();
        //老师讲解视频地址
        this.videoUrl = in.readString();
        //老师讲解视频关键帧
        this.videoImgUrl = in.readString();
        //语音评论地址
        this.commentVoiceUrl = in.readString();
        //老师评语
        this.commentText = in.readString();
        //老师是否已评价
        this.ifComment = in.readByte() != 0;
        //评价结果
        this.commentResult = in.readInt();
        //验证状态
        this.verifyStatus = in.readInt();
        //校验描述
        this.verifyDescription = in.readString();
        //审核时间
        this.verifyTime = in.readString();
        //小老师文字指导家长取值
        this.textParentReadingTime = in.readString();
        //分享地址
        this.shareUrl = in.readString();
        //小老师语音指导家长取值
        this.voiceParentReadingTime = in.readString();
        //小老师求助视频地址
        this.helpVideoUrl = in.readString();
        //老师批改图片地址
        this.helpPicUrl = in.readString();
        //验证人头像
        this.verifyerUrl = in.readString();
        //验证人
        this.verifyer = in.readString();
        //验证人ID
        this.verifyerId = in.readInt();
        //老师评论ID
        this.commentId = in.readInt();
        //老师名字
        this.commenter = in.readString();
        //老师的头像
        this.commenterUrl = in.readString();
        //老师评语语音的头像
        this.commenterPortrait = in.readString();
        //小老师节点上传状态
        this.uploadStatus = in.readInt();
        //上传时间限制
        this.limitTime = in.readLong();
        //视频时长限制
        this.littleTeacherVideoTimeLongLimit = in.readLong();
        //上传次数
        this.uploadCount = in.readInt();
    }
}
