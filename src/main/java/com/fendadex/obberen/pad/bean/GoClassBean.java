/*
 * Carries one class session's data across an Android Parcel: socket details, course, teacher and
 * live-room values, several time values, a list of server strings and a list of students, each a
 * LiveStudentListBean that is itself Parcelable. writeToParcel flattens every field in one fixed
 * sequence. Both the Parcel constructor (called by CREATOR) and readFromParcel read the fields
 * back in exactly that sequence, so all three must change together. The student list is written
 * element by element through each student's own writeToParcel and rebuilt through
 * LiveStudentListBean.CREATOR. The class exposes only getters; in the code shown, fields are
 * assigned only by the two parcel readers.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GoClassBean implements Parcelable {

    /**
     * Strings go through writeString/readString and every boxed Integer or Long through
     * writeValue/readValue, so a null field survives the round trip as null instead of turning
     * into 0.
     */
    private String socketDomain;
    private String socketIp;
    private Integer socketPort;
    private Integer socketPortWss;
    /**
     * courseCategoryId and courseStepId are declared beside their string fields but travel at the
     * very end of the parcel, after the student list; the order of declarations here does not set
     * the order in the parcel.
     */
    private String courseCategory;
    private Integer courseCategoryId;
    private String courseStep;
    private Integer courseStepId;
    private Integer liveId;
    private String courseName;
    private Integer chapterId;
    private String className;
    /**
     * Written after cnDifficulty in the parcel, far from the other time fields.
     */
    private Long currentTime;
    private Long startTime;
    private Long realEndTime;
    private Long endTime;
    private String teacherType;
    private Integer teacherId;
    private String teacherName;
    private String teacherImg;
    private String roomId;
    private String channelKey;
    private Integer liveStatus;
    private String gameUrl;
    private String host;
    private String release;
    private String logLevel;
    private Integer courseType;
    private String gameCode;
    private String number;
    private String numberName;
    private Integer curriculumID;
    private Integer lectureUID;
    private String coursewareCode;
    private Integer aiReport;
    private String cnDifficulty;
    private Integer knowledge;
    private String userType;
    private Integer uid;
    private Integer liveType;
    private String name;
    private String headerImg;
    private Integer score;
    private Integer cpbUse;
    private String tencentSig;
    private String tencentAppId;
    private String rtcAppid;
    /**
     * A null list is written as length -1, and createStringArrayList / createTypedArrayList turn
     * that back into null, so an absent list stays null rather than becoming empty.
     */
    private List<String> server;
    private List<LiveStudentListBean> liveStudentList;

    public Integer getAiReport() {
        return aiReport;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public Integer getChapterId() {
        return chapterId;
    }

    public String getClassName() {
        return className;
    }

    public String getCnDifficulty() {
        return cnDifficulty;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public Integer getCourseCategoryId() {
        return courseCategoryId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseStep() {
        return courseStep;
    }

    public Integer getCourseStepId() {
        return courseStepId;
    }

    public Integer getCourseType() {
        return courseType;
    }

    public String getCoursewareCode() {
        return coursewareCode;
    }

    public Integer getCpbUse() {
        return cpbUse;
    }

    /**
     * Returns the value read from the parcel, not a reading of the device clock.
     */
    public Long getCurrentTime() {
        return currentTime;
    }

    public Integer getCurriculumID() {
        return curriculumID;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public String getHost() {
        return host;
    }

    public Integer getKnowledge() {
        return knowledge;
    }

    public Integer getLectureUID() {
        return lectureUID;
    }

    public Integer getLiveId() {
        return liveId;
    }

    public Integer getLiveStatus() {
        return liveStatus;
    }

    /**
     * Returns the bean's own list object, so a caller that changes the list changes this bean too.
     */
    public List<LiveStudentListBean> getLiveStudentList() {
        return liveStudentList;
    }

    public Integer getLiveType() {
        return liveType;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberName() {
        return numberName;
    }

    public Long getRealEndTime() {
        return realEndTime;
    }

    public String getRelease() {
        return release;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRtcAppid() {
        return rtcAppid;
    }

    public Integer getScore() {
        return score;
    }

    public List<String> getServer() {
        return server;
    }

    public String getSocketDomain() {
        return socketDomain;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public Integer getSocketPort() {
        return socketPort;
    }

    public Integer getSocketPortWss() {
        return socketPortWss;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Integer getTeacherId() {
        return teacherId;
    }

    public String getTeacherImg() {
        return teacherImg;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public String getTencentAppId() {
        return tencentAppId;
    }

    public String getTencentSig() {
        return tencentSig;
    }

    public Integer getUid() {
        return uid;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * One student entry, parcelled on its own or as an element of the outer bean's typed list.
     */
    public static class LiveStudentListBean implements Parcelable {

        private Integer id;
        private String name;
        private Integer sex;
        private Integer vvip;
        /**
         * Boxed Long like the outer time fields, so a missing login time reads back as null.
         */
        private Long student_login_time;
        private Integer checkStatus;
        private String headerImg;
        private String device_os;
        private String device_name;
        private String leaveReason;

        public Integer getCheckStatus() {
            return checkStatus;
        }

        public String getDevice_name() {
            return device_name;
        }

        public String getDevice_os() {
            return device_os;
        }

        public String getHeaderImg() {
            return headerImg;
        }

        public Integer getId() {
            return id;
        }

        public String getLeaveReason() {
            return leaveReason;
        }

        public String getName() {
            return name;
        }

        public Integer getSex() {
            return sex;
        }

        public Long getStudent_login_time() {
            return student_login_time;
        }

        public Integer getVvip() {
            return vvip;
        }


        /**
         * Leaves every field null, which readFromParcel can then fill.
         */
        public LiveStudentListBean() {
        }

        /**
         * Overwrites this instance from the parcel's current position in the same ten-field order
         * that writeToParcel uses; if the parcel is not positioned at such a record, fields take
         * each other's values or a cast fails.
         */
        public void readFromParcel(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.sex = (Integer) in.readValue(Integer.class.getClassLoader());
            this.vvip = (Integer) in.readValue(Integer.class.getClassLoader());
            this.student_login_time = (Long) in.readValue(Long.class.getClassLoader());
            this.checkStatus = (Integer) in.readValue(Integer.class.getClassLoader());
            this.headerImg = in.readString();
            this.device_os = in.readString();
            this.device_name = in.readString();
            this.leaveReason = in.readString();
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the ten fields in declaration order; flags is not consulted. The outer
         * writeTypedList calls this once for each non-null student.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.id);
            dest.writeString(this.name);
            dest.writeValue(this.sex);
            dest.writeValue(this.vvip);
            dest.writeValue(this.student_login_time);
            dest.writeValue(this.checkStatus);
            dest.writeString(this.headerImg);
            dest.writeString(this.device_os);
            dest.writeString(this.device_name);
            dest.writeString(this.leaveReason);
        }

        /**
         * Same reads as readFromParcel but on a new object; CREATOR calls it, so its order must
         * track writeToParcel as well.
         */
        protected LiveStudentListBean(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.sex = (Integer) in.readValue(Integer.class.getClassLoader());
            this.vvip = (Integer) in.readValue(Integer.class.getClassLoader());
            this.student_login_time = (Long) in.readValue(Long.class.getClassLoader());
            this.checkStatus = (Integer) in.readValue(Integer.class.getClassLoader());
            this.headerImg = in.readString();
            this.device_os = in.readString();
            this.device_name = in.readString();
            this.leaveReason = in.readString();
        }

        /**
         * Passed to createTypedArrayList when the outer bean reads its student list; it builds
         * each element through the protected Parcel constructor.
         */
        public static final Creator<LiveStudentListBean> CREATOR = new Creator<LiveStudentListBean>() {
            @Override
            public LiveStudentListBean createFromParcel(Parcel source) {
                return new LiveStudentListBean(source);
            }

            @Override
            public LiveStudentListBean[] newArray(int size) {
                return new LiveStudentListBean[size];
            }
        };
    }

    /**
     * Fills an existing session bean using the same 49-step order as the Parcel constructor; the
     * student list is replaced by newly created objects, not updated in place.
     */
    public void readFromParcel(Parcel in) {
        this.socketDomain = in.readString();
        this.socketIp = in.readString();
        // readValue reads the type tag that writeValue stored and returns a boxed value or null;
        // the cast must match what was written at this position, since a swapped Integer and Long
        // fails the cast and two swapped Integers silently exchange values.
        this.socketPort = (Integer) in.readValue(Integer.class.getClassLoader());
        this.socketPortWss = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseCategory = in.readString();
        this.courseStep = in.readString();
        this.liveId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseName = in.readString();
        this.chapterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.className = in.readString();
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.realEndTime = (Long) in.readValue(Long.class.getClassLoader());
        this.endTime = (Long) in.readValue(Long.class.getClassLoader());
        this.teacherType = in.readString();
        this.teacherId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.teacherName = in.readString();
        this.teacherImg = in.readString();
        this.roomId = in.readString();
        this.channelKey = in.readString();
        this.liveStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gameUrl = in.readString();
        this.host = in.readString();
        this.release = in.readString();
        this.logLevel = in.readString();
        this.courseType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gameCode = in.readString();
        this.number = in.readString();
        this.numberName = in.readString();
        this.curriculumID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lectureUID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coursewareCode = in.readString();
        this.aiReport = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cnDifficulty = in.readString();
        this.currentTime = (Long) in.readValue(Long.class.getClassLoader());
        this.userType = in.readString();
        this.uid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.headerImg = in.readString();
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cpbUse = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tencentSig = in.readString();
        this.tencentAppId = in.readString();
        this.liveType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rtcAppid = in.readString();
        // Read after rtcAppid and before knowledge, mirroring writeStringList at the same point in
        // writeToParcel.
        this.server = in.createStringArrayList();
        this.liveStudentList = in.createTypedArrayList(LiveStudentListBean.CREATOR);
        // These last three values sit after both lists, so they are only reached once both lists
        // have been read in full.
        this.knowledge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseStepId = (Integer) in.readValue(Integer.class.getClassLoader());
    }


    /**
     * Leaves every field null; readFromParcel can fill such an instance.
     */
    public GoClassBean() {
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 49 values in a sequence shared with readFromParcel and the Parcel constructor; a new
     * field has to go at the same position in all three. flags is not used here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.socketDomain);
        dest.writeString(this.socketIp);
        // writeValue stores a type tag before the number, so a socketPort of 8080 reads back as
        // Integer 8080 and a null port reads back as null.
        dest.writeValue(this.socketPort);
        dest.writeValue(this.socketPortWss);
        dest.writeString(this.courseCategory);
        dest.writeString(this.courseStep);
        dest.writeValue(this.liveId);
        dest.writeString(this.courseName);
        dest.writeValue(this.chapterId);
        dest.writeString(this.className);
        // startTime, realEndTime and endTime go in this order; a reader that swapped realEndTime
        // and endTime would raise no error, only exchange the two values.
        dest.writeValue(this.startTime);
        dest.writeValue(this.realEndTime);
        dest.writeValue(this.endTime);
        dest.writeString(this.teacherType);
        dest.writeValue(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeString(this.teacherImg);
        dest.writeString(this.roomId);
        dest.writeString(this.channelKey);
        dest.writeValue(this.liveStatus);
        dest.writeString(this.gameUrl);
        dest.writeString(this.host);
        dest.writeString(this.release);
        dest.writeString(this.logLevel);
        dest.writeValue(this.courseType);
        dest.writeString(this.gameCode);
        dest.writeString(this.number);
        dest.writeString(this.numberName);
        dest.writeValue(this.curriculumID);
        dest.writeValue(this.lectureUID);
        dest.writeString(this.coursewareCode);
        dest.writeValue(this.aiReport);
        dest.writeString(this.cnDifficulty);
        dest.writeValue(this.currentTime);
        dest.writeString(this.userType);
        dest.writeValue(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.headerImg);
        dest.writeValue(this.score);
        dest.writeValue(this.cpbUse);
        dest.writeString(this.tencentSig);
        dest.writeString(this.tencentAppId);
        dest.writeValue(this.liveType);
        dest.writeString(this.rtcAppid);
        // A list such as ["a","b"] goes as its length 2 followed by each string; a null list goes
        // as length -1.
        dest.writeStringList(this.server);
        // Each student is written through its own writeToParcel; readers rebuild them with
        // LiveStudentListBean.CREATOR.
        dest.writeTypedList(this.liveStudentList);
        dest.writeValue(this.knowledge);
        dest.writeValue(this.courseCategoryId);
        dest.writeValue(this.courseStepId);
    }

    /**
     * Called by CREATOR; its body must stay in the same order as readFromParcel and writeToParcel.
     */
    protected GoClassBean(Parcel in) {
        this.socketDomain = in.readString();
        this.socketIp = in.readString();
        this.socketPort = (Integer) in.readValue(Integer.class.getClassLoader());
        this.socketPortWss = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseCategory = in.readString();
        this.courseStep = in.readString();
        this.liveId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseName = in.readString();
        this.chapterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.className = in.readString();
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.realEndTime = (Long) in.readValue(Long.class.getClassLoader());
        this.endTime = (Long) in.readValue(Long.class.getClassLoader());
        this.teacherType = in.readString();
        this.teacherId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.teacherName = in.readString();
        this.teacherImg = in.readString();
        this.roomId = in.readString();
        this.channelKey = in.readString();
        this.liveStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gameUrl = in.readString();
        this.host = in.readString();
        this.release = in.readString();
        this.logLevel = in.readString();
        this.courseType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gameCode = in.readString();
        this.number = in.readString();
        this.numberName = in.readString();
        this.curriculumID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lectureUID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coursewareCode = in.readString();
        this.aiReport = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cnDifficulty = in.readString();
        this.currentTime = (Long) in.readValue(Long.class.getClassLoader());
        this.userType = in.readString();
        this.uid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.headerImg = in.readString();
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cpbUse = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tencentSig = in.readString();
        this.tencentAppId = in.readString();
        this.liveType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rtcAppid = in.readString();
        this.server = in.createStringArrayList();
        this.liveStudentList = in.createTypedArrayList(LiveStudentListBean.CREATOR);
        this.knowledge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courseStepId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild a session bean from a parcel, and newArray when it
     * needs an array of them.
     */
    public static final Creator<GoClassBean> CREATOR = new Creator<GoClassBean>() {
        @Override
        public GoClassBean createFromParcel(Parcel source) {
            return new GoClassBean(source);
        }

        @Override
        public GoClassBean[] newArray(int size) {
            return new GoClassBean[size];
        }
    };
}
