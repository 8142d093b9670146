/*
 * Holds the data for one course lesson shown in an adapter list, and sends it between Android
 * components as a Parcelable. writeToParcel writes the instance fields in one fixed order after
 * the superclass's own data. readFromParcel and the Parcel constructor both read them back in that
 * same order, so all three must change together. A set of static, volatile resource-config lists
 * is shared by every instance, and each of their setters replaces a list for the whole process. A
 * few getters shape their results: two turn a null string into an empty one, and getSubjectName
 * maps a numeric subject code to a Chinese label.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds lesson fields to CourseAdapterBean. The parent receives the adapter type and has its own
 * parcel data, which is always written and read before the fields declared here.
 */
public class CourseAdapterClassBean extends CourseAdapterBean implements Parcelable {
    private int cnId;
    private int prepareId;
    private int readSummary;
    private int summaryStatus;
    private String summaryUrl;
    private String level;
    private String linkType;
    /**
     * Starts false. It is changed only by setLittleTeacher(boolean) and by parcel reads, and it is
     * independent of the littleTeacher config object below.
     */
    private boolean isLittleTeacher = false;
    private String classDate; // 课程日期
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private int status; // 上课课程状态
    private int sort; // 当前课排序位置
    private int checkStatus; // 课件评测状态
    private String courseResourceId;
    private String demoCourseResourceId;
    private String remedialGameUrl;
    private String gameHost;
    private int missedLessonStatus;
    private int score; // 上课成绩
    private int chapterId;
    private String chapterName;
    private int courseType; // 课程类型
    private int workType; // 自测状态
    private int liveId;
    private int onlineWorkId;
    private int campId;
    private int relationId;
    private int remedialTeachChapterId;
    private String roomId;
    private String publicVersion;
    private String recordPathDirs;
    private int prepareLessons;
    private int recordStatus;
    private int reviewStatus;
    private int onlineWorkStatus;
    private int liveStudentId;
    private int liveCnListId;
    private int isEvaluate;
    private int isEvaluateDimension;
    private int UnitID;
    private String UnitName;
    private int campChapterId; // 小班课 ID
    private int subjectId;
    private String resourceMsg;
    private String courseCategory;
    private String courseStep;
    private int reviewType;
    private int finishCount;
    private int boutiqueIndex; //精品课的第几节课
    /**
     * May be null. writeTypedList writes a null marker for a null list, and createTypedArrayList
     * reads that marker back as null, so null survives a parcel round trip instead of becoming an
     * empty list.
     */
    private ArrayList<CourseBoutiqueRecordBean.ChapterListBean> boutiqueList;	//精品课列表
    private boolean supportPreclass;//是否支持预课
    private int parentLiveId;
    private int mode;
    /**
     * Parceled with writeParcelable, which also records the concrete class, so the reading side
     * passes a class loader that can load LittleTeacherConfigBean.
     */
    private LittleTeacherConfigBean littleTeacher;//小助手配置

    /**
     * The five fields from here down to flag are never written to or read from the parcel. An
     * instance rebuilt through CREATOR therefore holds 0 or null for them, whatever the sender
     * held, and readFromParcel leaves their current values unchanged.
     */
    private int businessCourseware;
    private int subjectType; // 科目
    private JsonObject paramsData;
    private String currentTime; // 现在的时间
    private Object flag;

    /**
     * Sets only the adapter type in the parent; every lesson field starts at its Java default of
     * 0, null or false until a setter or readFromParcel fills it.
     */
    public CourseAdapterClassBean(CourseAdapterType courseAdapterType) {
        super(courseAdapterType);
    }


    /**
     * Static, so there is one list for the whole process, even though it is read and replaced
     * through instance methods. volatile makes a newly stored reference visible to other threads,
     * and the getter hands out the stored list object itself.
     */
    private static volatile List<ResourceConfigBean> H5ResourceConfigs = new ArrayList<>();

    /**
     * Replaces the live list for all instances and stores the argument as given, null included.
     * setChapterConfigs, by contrast, swaps a null argument for a new empty list.
     */
    public static void setBuildLiveChapterConfigs(ArrayList<ResourceConfigBean> buildLiveChapterConfigs) {
        CourseAdapterClassBean.buildLiveChapterConfigs = buildLiveChapterConfigs;
    }

    /**
     * Replaces the record list for all instances and, like the live setter above, stores a null
     * argument as null.
     */
    public static void setBuildRecordChapterConfigs(ArrayList<ResourceConfigBean> buildRecordChapterConfigs) {
        CourseAdapterClassBean.buildRecordChapterConfigs = buildRecordChapterConfigs;
    }

    /**
     * Starts as an empty list, so getBuildLiveChapterConfigs returns an empty list rather than
     * null until some setter replaces it.
     */
    private static volatile ArrayList<ResourceConfigBean> buildLiveChapterConfigs = new ArrayList<>();

    private static volatile ArrayList<ResourceConfigBean> buildRecordChapterConfigs = new ArrayList<>();

    /**
     * Only setDemoChapterConfigs replaces this list, and it turns null into a new empty list, so
     * getBuildDemoChapterConfigs never returns null.
     */
    private static volatile ArrayList<ResourceConfigBean> buildDemoChapterConfigs = new ArrayList<>();

    /**
     * Android calls this to rebuild instances. createFromParcel hands the parcel to the protected
     * constructor, and newArray only allocates an array whose slots are all null.
     */
    public static final Creator<CourseAdapterClassBean> CREATOR = new Creator<CourseAdapterClassBean>() {
        @Override
        public CourseAdapterClassBean createFromParcel(Parcel parcel) {
            return new CourseAdapterClassBean(parcel);
        }

        @Override
        public CourseAdapterClassBean[] newArray(int i) {
            return new CourseAdapterClassBean[i];
        }
    };

    /**
     * Writes the parent's data first, then this class's fields in a fixed sequence. The Parcel
     * constructor and readFromParcel read that same sequence, so adding, removing or reordering a
     * field here needs the same change in both, or every later value is read from the wrong
     * position. The flags argument i is passed on to the parent and to the nested parcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.cnId);
        parcel.writeInt(this.prepareId);
        parcel.writeInt(this.readSummary);
        parcel.writeInt(this.summaryStatus);
        parcel.writeString(this.summaryUrl);
        parcel.writeString(this.level);
        parcel.writeString(this.linkType);
        // A boolean travels as one byte: true writes 1 and false writes 0. The readers treat any
        // non-zero byte as true.
        parcel.writeByte(this.isLittleTeacher ? (byte) 1 : (byte) 0);
        parcel.writeString(this.classDate);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeInt(this.status);
        parcel.writeInt(this.sort);
        parcel.writeInt(this.checkStatus);
        parcel.writeString(this.courseResourceId);
        parcel.writeString(this.demoCourseResourceId);
        parcel.writeString(this.remedialGameUrl);
        parcel.writeString(this.gameHost);
        parcel.writeInt(this.missedLessonStatus);
        parcel.writeInt(this.score);
        parcel.writeInt(this.chapterId);
        parcel.writeString(this.chapterName);
        parcel.writeInt(this.courseType);
        parcel.writeInt(this.workType);
        parcel.writeInt(this.liveId);
        parcel.writeInt(this.onlineWorkId);
        parcel.writeInt(this.campId);
        parcel.writeInt(this.relationId);
        parcel.writeInt(this.remedialTeachChapterId);
        parcel.writeString(this.roomId);
        parcel.writeString(this.publicVersion);
        parcel.writeString(this.recordPathDirs);
        parcel.writeInt(this.prepareLessons);
        parcel.writeInt(this.recordStatus);
        parcel.writeInt(this.reviewStatus);
        parcel.writeInt(this.onlineWorkStatus);
        parcel.writeInt(this.liveStudentId);
        parcel.writeInt(this.liveCnListId);
        parcel.writeInt(this.isEvaluate);
        parcel.writeInt(this.isEvaluateDimension);
        parcel.writeInt(this.UnitID);
        parcel.writeString(this.UnitName);
        parcel.writeInt(this.campChapterId);
        parcel.writeInt(this.subjectId);
        parcel.writeString(this.resourceMsg);
        parcel.writeString(this.courseCategory);
        parcel.writeString(this.courseStep);
        parcel.writeInt(this.reviewType);
        parcel.writeInt(this.finishCount);
        parcel.writeInt(this.boutiqueIndex);
        // For a null list this writes a length of -1 instead of elements, which lets the readers
        // restore null.
        parcel.writeTypedList(this.boutiqueList);
        parcel.writeByte(this.supportPreclass ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.parentLiveId);
        parcel.writeInt(this.mode);
        // Written last, so it must also stay the last read in both readers.
        parcel.writeParcelable(this.littleTeacher, i);
    }


    /**
     * Fills an existing instance in the order writeToParcel used. super.readFromParcel must run
     * first so that the parent's part of the parcel is consumed before these reads start. Fields
     * that are not in the parcel keep whatever values the instance already had.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.cnId = parcel.readInt();
        this.prepareId = parcel.readInt();
        this.readSummary = parcel.readInt();
        this.summaryStatus = parcel.readInt();
        this.summaryUrl = parcel.readString();
        this.level = parcel.readString();
        this.linkType = parcel.readString();
        // Reverses the byte written at the matching step: a stored 1 gives true and a stored 0
        // gives false.
        this.isLittleTeacher = parcel.readByte() != 0;
        this.classDate = parcel.readString();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.status = parcel.readInt();
        this.sort = parcel.readInt();
        this.checkStatus = parcel.readInt();
        this.courseResourceId = parcel.readString();
        this.demoCourseResourceId = parcel.readString();
        this.remedialGameUrl = parcel.readString();
        this.gameHost = parcel.readString();
        this.missedLessonStatus = parcel.readInt();
        this.score = parcel.readInt();
        this.chapterId = parcel.readInt();
        this.chapterName = parcel.readString();
        this.courseType = parcel.readInt();
        this.workType = parcel.readInt();
        this.liveId = parcel.readInt();
        this.onlineWorkId = parcel.readInt();
        this.campId = parcel.readInt();
        this.relationId = parcel.readInt();
        this.remedialTeachChapterId = parcel.readInt();
        this.roomId = parcel.readString();
        this.publicVersion = parcel.readString();
        this.recordPathDirs = parcel.readString();
        this.prepareLessons = parcel.readInt();
        this.recordStatus = parcel.readInt();
        this.reviewStatus = parcel.readInt();
        this.onlineWorkStatus = parcel.readInt();
        this.liveStudentId = parcel.readInt();
        this.liveCnListId = parcel.readInt();
        this.isEvaluate = parcel.readInt();
        this.isEvaluateDimension = parcel.readInt();
        this.UnitID = parcel.readInt();
        this.UnitName = parcel.readString();
        this.campChapterId = parcel.readInt();
        this.subjectId = parcel.readInt();
        this.resourceMsg = parcel.readString();
        this.courseCategory = parcel.readString();
        this.courseStep = parcel.readString();
        this.reviewType = parcel.readInt();
        this.finishCount = parcel.readInt();
        this.boutiqueIndex = parcel.readInt();
        // Needs the CREATOR of the same element type that writeTypedList wrote, or the elements
        // are read with the wrong layout.
        this.boutiqueList = parcel.createTypedArrayList(CourseBoutiqueRecordBean.ChapterListBean.CREATOR);
        this.supportPreclass = parcel.readByte() != 0;
        this.parentLiveId = parcel.readInt();
        this.mode = parcel.readInt();
        // The class loader given here is used to load the class name that writeParcelable stored.
        this.littleTeacher = parcel.readParcelable(LittleTeacherConfigBean.class.getClassLoader());
    }

    /**
     * Called only through CREATOR. super(parcel) consumes the parent's data first, then the same
     * reads as readFromParcel follow in the same order.
     */
    protected CourseAdapterClassBean(Parcel parcel) {
        super(parcel);
        // Both of these values are replaced further down by values read from the parcel.
        this.isLittleTeacher = false;
        this.liveId = 0;
        this.cnId = parcel.readInt();
        this.prepareId = parcel.readInt();
        this.readSummary = parcel.readInt();
        this.summaryStatus = parcel.readInt();
        this.summaryUrl = parcel.readString();
        this.level = parcel.readString();
        this.linkType = parcel.readString();
        this.isLittleTeacher = parcel.readByte() != 0;
        this.classDate = parcel.readString();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.status = parcel.readInt();
        this.sort = parcel.readInt();
        this.checkStatus = parcel.readInt();
        this.courseResourceId = parcel.readString();
        this.demoCourseResourceId = parcel.readString();
        this.remedialGameUrl = parcel.readString();
        this.gameHost = parcel.readString();
        this.missedLessonStatus = parcel.readInt();
        this.score = parcel.readInt();
        this.chapterId = parcel.readInt();
        this.chapterName = parcel.readString();
        this.courseType = parcel.readInt();
        this.workType = parcel.readInt();
        this.liveId = parcel.readInt();
        this.onlineWorkId = parcel.readInt();
        this.campId = parcel.readInt();
        this.relationId = parcel.readInt();
        this.remedialTeachChapterId = parcel.readInt();
        this.roomId = parcel.readString();
        this.publicVersion = parcel.readString();
        this.recordPathDirs = parcel.readString();
        this.prepareLessons = parcel.readInt();
        this.recordStatus = parcel.readInt();
        this.reviewStatus = parcel.readInt();
        this.onlineWorkStatus = parcel.readInt();
        this.liveStudentId = parcel.readInt();
        this.liveCnListId = parcel.readInt();
        this.isEvaluate = parcel.readInt();
        this.isEvaluateDimension = parcel.readInt();
        this.UnitID = parcel.readInt();
        this.UnitName = parcel.readString();
        this.campChapterId = parcel.readInt();
        this.subjectId = parcel.readInt();
        this.resourceMsg = parcel.readString();
        this.courseCategory = parcel.readString();
        this.courseStep = parcel.readString();
        this.reviewType = parcel.readInt();
        this.finishCount = parcel.readInt();
        this.boutiqueIndex = parcel.readInt();
        this.boutiqueList = parcel.createTypedArrayList(CourseBoutiqueRecordBean.ChapterListBean.CREATOR);
        this.supportPreclass = parcel.readByte() != 0;
        this.parentLiveId = parcel.readInt();
        this.mode = parcel.readInt();
        this.littleTeacher = parcel.readParcelable(LittleTeacherConfigBean.class.getClassLoader());
    }

    public boolean isSupportPreclass() {
        return supportPreclass;
    }

    public void setSupportPreclass(boolean supportPreclass) {
        this.supportPreclass = supportPreclass;
    }

    /**
     * Returning 0 declares that the parceled content carries no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getCnId() {
        return this.cnId;
    }

    public void setCnId(int i) {
        this.cnId = i;
    }

    public void setPrepareId(int i) {
        this.prepareId = i;
    }

    public int getPrepareId() {
        return this.prepareId;
    }

    public int getReadSummary() {
        return this.readSummary;
    }

    public void setReadSummary(int i) {
        this.readSummary = i;
    }

    public int getSummaryStatus() {
        return this.summaryStatus;
    }

    public void setSummaryStatus(int i) {
        this.summaryStatus = i;
    }

    public String getSummaryUrl() {
        return this.summaryUrl;
    }

    public void setSummaryUrl(String str) {
        this.summaryUrl = str;
    }

    /**
     * null2Length0 turns a null level into "", so callers can use the result without a null check.
     * Most other string getters here return null as stored.
     */
    public String getLevel() {
        return StringUtils.null2Length0(this.level);
    }

    public void setLevel(String str) {
        this.level = str;
    }

    public String getLinkType() {
        return this.linkType;
    }

    public void setLinkType(String str) {
        this.linkType = str;
    }

    public String getClassDate() {
        return this.classDate;
    }

    public void setClassDate(String str) {
        this.classDate = str;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String str) {
        this.startTime = str;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String str) {
        this.endTime = str;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int i) {
        this.sort = i;
    }

    public int getCheckStatus() {
        return this.checkStatus;
    }

    public void setCheckStatus(int i) {
        this.checkStatus = i;
    }

    public String getCourseResourceId() {
        return this.courseResourceId;
    }

    public void setCourseResourceId(String str) {
        this.courseResourceId = str;
    }

    public String getDemoCourseResourceId() {
        return this.demoCourseResourceId;
    }

    public void setDemoCourseResourceId(String str) {
        this.demoCourseResourceId = str;
    }

    public String getRemedialGameUrl() {
        return this.remedialGameUrl;
    }

    public void setRemedialGameUrl(String str) {
        this.remedialGameUrl = str;
    }

    public String getGameHost() {
        return this.gameHost;
    }

    public void setGameHost(String str) {
        this.gameHost = str;
    }

    public int getMissedLessonStatus() {
        return this.missedLessonStatus;
    }

    public void setMissedLessonStatus(int i) {
        this.missedLessonStatus = i;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int i) {
        this.score = i;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(int i) {
        this.chapterId = i;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String str) {
        this.chapterName = str;
    }

    public int getCourseType() {
        return this.courseType;
    }

    public void setCourseType(int i) {
        this.courseType = i;
    }

    public int getWorkType() {
        return this.workType;
    }

    public void setWorkType(int i) {
        this.workType = i;
    }

    public int getLiveId() {
        return this.liveId;
    }

    public void setLiveId(int i) {
        this.liveId = i;
    }

    public int getOnlineWorkId() {
        return this.onlineWorkId;
    }

    public void setOnlineWorkId(int i) {
        this.onlineWorkId = i;
    }

    public int getCampId() {
        return this.campId;
    }

    public void setCampId(int i) {
        this.campId = i;
    }

    public int getRelationId() {
        return this.relationId;
    }

    public void setRelationId(int i) {
        this.relationId = i;
    }

    public int getRemedialTeachChapterId() {
        return this.remedialTeachChapterId;
    }

    public void setRemedialTeachChapterId(int i) {
        this.remedialTeachChapterId = i;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String str) {
        this.roomId = str;
    }

    public String getPublicVersion() {
        return this.publicVersion;
    }

    public void setPublicVersion(String str) {
        this.publicVersion = str;
    }

    /**
     * Like getLevel, returns "" when recordPathDirs was never set or was read back from the parcel
     * as null.
     */
    public String getRecordPathDirs() {
        return StringUtils.null2Length0(this.recordPathDirs);
    }

    public void setRecordPathDirs(String str) {
        this.recordPathDirs = str;
    }

    public int getPrepareLessons() {
        return this.prepareLessons;
    }

    public void setPrepareLessons(int i) {
        this.prepareLessons = i;
    }

    public int getRecordStatus() {
        return this.recordStatus;
    }

    public void setRecordStatus(int i) {
        this.recordStatus = i;
    }

    public int getReviewStatus() {
        return this.reviewStatus;
    }

    public void setReviewStatus(int i) {
        this.reviewStatus = i;
    }

    public int getOnlineWorkStatus() {
        return this.onlineWorkStatus;
    }

    public void setOnlineWorkStatus(int i) {
        this.onlineWorkStatus = i;
    }

    public int getLiveStudentId() {
        return this.liveStudentId;
    }

    public void setLiveStudentId(int i) {
        this.liveStudentId = i;
    }

    public int getLiveCnListId() {
        return this.liveCnListId;
    }

    public void setLiveCnListId(int i) {
        this.liveCnListId = i;
    }

    public int getIsEvaluate() {
        return this.isEvaluate;
    }

    public void setIsEvaluate(int i) {
        this.isEvaluate = i;
    }

    public int getIsEvaluateDimension() {
        return this.isEvaluateDimension;
    }

    public void setIsEvaluateDimension(int i) {
        this.isEvaluateDimension = i;
    }

    public int getUnitID() {
        return this.UnitID;
    }

    public void setUnitID(int i) {
        this.UnitID = i;
    }

    public String getUnitName() {
        return this.UnitName;
    }

    public void setUnitName(String str) {
        this.UnitName = str;
    }

    public int getCampChapterId() {
        return this.campChapterId;
    }

    public void setCampChapterId(int i) {
        this.campChapterId = i;
    }

    public int getSubjectId() {
        return this.subjectId;
    }

    public void setSubjectId(int i) {
        this.subjectId = i;
    }

    public String getResourceMsg() {
        return this.resourceMsg;
    }

    public void setResourceMsg(String str) {
        this.resourceMsg = str;
    }

    public String getCourseCategory() {
        return this.courseCategory;
    }

    public void setCourseCategory(String str) {
        this.courseCategory = str;
    }

    public String getCourseStep() {
        return this.courseStep;
    }

    public void setCourseStep(String str) {
        this.courseStep = str;
    }

    public int getReviewType() {
        return this.reviewType;
    }

    public void setReviewType(int i) {
        this.reviewType = i;
    }

    public int getFinishCount() {
        return this.finishCount;
    }

    public void setFinishCount(int i) {
        this.finishCount = i;
    }

    public int getBoutiqueIndex() {
        return boutiqueIndex;
    }

    public void setBoutiqueIndex(int position) {
        this.boutiqueIndex = position;
    }

    /**
     * Returns the stored list itself, not a copy. It can be null, for example after a parcel round
     * trip of a null list.
     */
    public ArrayList<CourseBoutiqueRecordBean.ChapterListBean> getBoutiqueList() {
        return boutiqueList;
    }

    public void setBoutiqueList(ArrayList<CourseBoutiqueRecordBean.ChapterListBean> boutiqueList) {
        this.boutiqueList = boutiqueList;
    }

    public int getParentLiveId() {
        return parentLiveId;
    }

    public void setParentLiveId(int parentLiveId) {
        this.parentLiveId = parentLiveId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Reports only the boolean flag and does not check whether a littleTeacher config object is
     * set.
     */
    public boolean isLittleTeacher() {
        return isLittleTeacher;
    }

    public LittleTeacherConfigBean getLittleTeacher() {
        return littleTeacher;
    }

    /**
     * Overload that takes the config object; it does not change the isLittleTeacher flag.
     */
    public void setLittleTeacher(LittleTeacherConfigBean littleTeacher) {
        this.littleTeacher = littleTeacher;
    }

    /**
     * Overload that takes a boolean; it changes only the flag, and the littleTeacher config object
     * is left as is.
     */
    public void setLittleTeacher(boolean littleTeacher) {
        isLittleTeacher = littleTeacher;
    }

    public int getBusinessCourseware() {
        return businessCourseware;
    }

    public void setBusinessCourseware(int businessCourseware) {
        this.businessCourseware = businessCourseware;
    }

    /**
     * Returns the shared static list, so every instance returns the same object and changes made
     * through it are seen by all instances.
     */
    public java.util.List<ResourceConfigBean> getH5ResourceConfigs() {
        return H5ResourceConfigs;
    }

    /**
     * Replaces the list for the whole process, not just for this instance, and stores a null
     * argument as null.
     */
    public void setH5ResourceConfigs(java.util.List<ResourceConfigBean> h5ResourceConfigs) {
        H5ResourceConfigs = h5ResourceConfigs;
    }

    /**
     * Writes the live list when isLiveClass is true and the record list otherwise. A null argument
     * becomes a new empty list: after setChapterConfigs(true, null), getBuildLiveChapterConfigs
     * returns an empty list and the record list is untouched.
     */
    public void setChapterConfigs(boolean isLiveClass, ArrayList<ResourceConfigBean> configs) {
        if (isLiveClass) {
            buildLiveChapterConfigs = configs == null ? new ArrayList<>() : configs;
        } else {
            buildRecordChapterConfigs = configs == null ? new ArrayList<>() : configs;
        }
    }

    /**
     * Returns the shared list object. It is null only if setBuildLiveChapterConfigs was given
     * null.
     */
    public ArrayList<ResourceConfigBean> getBuildLiveChapterConfigs() {

        return buildLiveChapterConfigs;
    }


    /**
     * Returns the shared record list. It is null only if setBuildRecordChapterConfigs was given
     * null.
     */
    public ArrayList<ResourceConfigBean> getBuildRecordChapterConfigs() {
        return buildRecordChapterConfigs;
    }

    /**
     * Replaces the demo list for all instances and maps null to a new empty list, which keeps the
     * demo getter from ever returning null.
     */
    public void setDemoChapterConfigs(ArrayList<ResourceConfigBean> configs) {
        buildDemoChapterConfigs = configs == null ? new ArrayList<>() : configs;
    }

    public ArrayList<ResourceConfigBean> getBuildDemoChapterConfigs() {
        return buildDemoChapterConfigs;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    /**
     * Maps subjectType codes 0 to 3 to the labels math, Chinese, English and programming. Any
     * other value, including negatives, gives the unknown label: a value of 3 returns 编程, and 5
     * returns 未知. subjectType is not parceled, so on a copy rebuilt from a parcel it is 0 and this
     * method returns 数学.
     */
    public String getSubjectName() {
        switch (subjectType) {
            case 0:
                return "数学";
            case 1:
                return "语文";
            case 2:
                return "英语";
            case 3:
                return "编程";
            default:
                return "未知";
        }
    }

    /**
     * Holds a Gson JsonObject by reference. It is not parceled, so a copy rebuilt from a parcel
     * returns null here.
     */
    public JsonObject getParamsData() {
        return paramsData;
    }

    public void setParamsData(JsonObject paramsData) {
        this.paramsData = paramsData;
    }

    /**
     * Kept as the string that was passed in, with no parsing. It is not parceled, so a rebuilt
     * copy returns null.
     */
    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Holds any object by reference. It is left out of the parcel, so it reads as null on a
     * rebuilt copy.
     */
    public Object getFlag() {
        return flag;
    }

    public void setFlag(Object flag) {
        this.flag = flag;
    }
}
