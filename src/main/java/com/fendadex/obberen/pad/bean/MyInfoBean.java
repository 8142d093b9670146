/*
 * Holds one user's profile as plain fields: identity and contact data, parent and region details,
 * payment and course counters, level, and English nickname. Beyond plain getters and setters,
 * getEnglishNickName alters a value on the way out, and userLevel starts as an empty string rather
 * than null. KEY_LOCAL_ENGLISH_NICKNAME is a positional format template; formatting it with 42
 * gives localEnglishNickName_42. EntranceBean nests two int values under entrance. The class does
 * not implement Serializable, so it can't be written with Java serialization as a field of a
 * Serializable bean.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;

/**
 * Every int field reads 0 until set, and every String field and entrance reads null, except
 * userLevel. As a result, an absent flag and an explicit 0 look the same to callers.
 */
public class MyInfoBean {
    private int id;

    private String name;

    private String mobile;

    /**
     * Stored independently of birthday; nothing here keeps the two in step.
     */
    private int age;

    private int score;

    private int sex;

    private String birthday;

    private String parentName;

    /**
     * An int code with no mapping here. parentName and relation are set separately, so either can
     * be present without the other.
     */
    private int relation;

    private String avatar;

    private int counselorId;

    private String openid;

    private int payStatus;

    private int attendClass;

    private String deviceId;

    private int areaCode;

    private String wxName;

    private String unionid;

    private int userClassType;

    private String province;

    private String city;

    private String area;

    private String nickName;

    private int courseTotal;

    private int liveCount;

    private int remainCourse;

    /**
     * Stored apart from id. Nothing here joins the prefix to id, so any combined form is up to the
     * caller.
     */
    private String idPrefix;

    private int studentType;

    /**
     * Because this is a boolean, its getter is isSameDevice rather than getSameDevice, following
     * the bean naming rule for boolean properties.
     */
    private boolean sameDevice;

    //是否有购买的录播课
    private int buyRecord;

    /**
     * An int, like buyRecord. No code here limits either field to 0 or 1, so callers should not
     * assume a boolean range.
     */
    private int canRecord;

    /**
     * Null until setEntrance is called, so a call like getEntrance().getRecord() needs a null
     * check first.
     */
    private EntranceBean entrance;

    private int appleOrder;

    private String typesStudent;

    private String studentTypeName;

    private int isGradeEvaluation;

    //是否是新用户
    private int isNewUser;

    //是否有常规直播课
    private int formalLive;

    private String email;

    /**
     * An int, while firstPayedTime is a String. Neither is derived from the other, so each must be
     * set on its own.
     */
    private int payedTime;

    private String firstPayedTime;

    /**
     * 英语水平描述
     */
    private String englishLevelDesc;

    /**
     * 英语水平代码
     */
    private int englishLevelCode;


    /**
     * Starts as "", so getUserLevel returns an empty string rather than null when the field was
     * never set. setUserLevel(null) still stores null.
     */
    private String userLevel = "";

    private String englishNickName;

    /**
     * A long, so values beyond the int range fit. No unit is fixed here, and nothing compares the
     * value with the clock.
     */
    private long tokenExpired;

    /**
     * 本地缓存的英文名
     */
    public static final String KEY_LOCAL_ENGLISH_NICKNAME = "localEnglishNickName_%1$s";

    public int getAge() {
        return age;
    }

    public int getAppleOrder() {
        return appleOrder;
    }

    public String getArea() {
        return area;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public int getAttendClass() {
        return attendClass;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getBuyRecord() {
        return buyRecord;
    }

    public int getCanRecord() {
        return canRecord;
    }

    public String getCity() {
        return city;
    }

    public int getCounselorId() {
        return counselorId;
    }

    public int getCourseTotal() {
        return courseTotal;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public int getEnglishLevelCode() {
        return englishLevelCode;
    }

    public String getEnglishLevelDesc() {
        return englishLevelDesc;
    }

    /**
     * Because of this substitution, callers never receive null from this getter and can call
     * string methods on the result without a null check.
     */
    public String getEnglishNickName() {
        // Whenever StringUtils.isEmpty(englishNickName) is true, an empty string is returned in place of the
        // field. The result can therefore differ from what setEnglishNickName stored, and the
        // setter itself stores the value as given.
        return StringUtils.isEmpty(englishNickName) ? "" : englishNickName;
    }

    public EntranceBean getEntrance() {
        return entrance;
    }

    public String getFirstPayedTime() {
        return firstPayedTime;
    }

    public int getFormalLive() {
        return formalLive;
    }

    public int getId() {
        return id;
    }

    public String getIdPrefix() {
        return idPrefix;
    }

    public int getIsGradeEvaluation() {
        return isGradeEvaluation;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public String getParentName() {
        return parentName;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getPayedTime() {
        return payedTime;
    }

    public String getProvince() {
        return province;
    }

    public int getRelation() {
        return relation;
    }

    public int getRemainCourse() {
        return remainCourse;
    }

    public int getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public int getStudentType() {
        return studentType;
    }

    public String getStudentTypeName() {
        return studentTypeName;
    }

    public long getTokenExpired() {
        return tokenExpired;
    }

    public String getTypesStudent() {
        return typesStudent;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getUserClassType() {
        return userClassType;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getWxName() {
        return wxName;
    }

    public boolean isSameDevice() {
        return sameDevice;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAppleOrder(int appleOrder) {
        this.appleOrder = appleOrder;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setAttendClass(int attendClass) {
        this.attendClass = attendClass;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBuyRecord(int buyRecord) {
        this.buyRecord = buyRecord;
    }

    public void setCanRecord(int canRecord) {
        this.canRecord = canRecord;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounselorId(int counselorId) {
        this.counselorId = counselorId;
    }

    public void setCourseTotal(int courseTotal) {
        this.courseTotal = courseTotal;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnglishLevelCode(int englishLevelCode) {
        this.englishLevelCode = englishLevelCode;
    }

    public void setEnglishLevelDesc(String englishLevelDesc) {
        this.englishLevelDesc = englishLevelDesc;
    }

    /**
     * Stores null or "" unchanged. Either value comes back from getEnglishNickName as "".
     */
    public void setEnglishNickName(String englishNickName) {
        this.englishNickName = englishNickName;
    }

    public void setEntrance(EntranceBean entrance) {
        this.entrance = entrance;
    }

    public void setFirstPayedTime(String firstPayedTime) {
        this.firstPayedTime = firstPayedTime;
    }

    public void setFormalLive(int formalLive) {
        this.formalLive = formalLive;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix;
    }

    public void setIsGradeEvaluation(int isGradeEvaluation) {
        this.isGradeEvaluation = isGradeEvaluation;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayedTime(int payedTime) {
        this.payedTime = payedTime;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setRemainCourse(int remainCourse) {
        this.remainCourse = remainCourse;
    }

    public void setSameDevice(boolean sameDevice) {
        this.sameDevice = sameDevice;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStudentType(int studentType) {
        this.studentType = studentType;
    }

    public void setStudentTypeName(String studentTypeName) {
        this.studentTypeName = studentTypeName;
    }

    public void setTokenExpired(long tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public void setTypesStudent(String typesStudent) {
        this.typesStudent = typesStudent;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUserClassType(int userClassType) {
        this.userClassType = userClassType;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    @Override
    public String toString() {
        // Leaves out age, typesStudent, studentTypeName, email, payedTime, firstPayedTime,
        // englishLevelDesc, englishLevelCode, userLevel, englishNickName and tokenExpired, so
        // those fields never appear in this text. Null strings print inside the quotes, as in
        // name='null'.
        return "MyInfoBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", score=" + score +
                ", sex=" + sex +
                ", birthday='" + birthday + '\'' +
                ", parentName='" + parentName + '\'' +
                ", relation=" + relation +
                ", avatar='" + avatar + '\'' +
                ", counselorId=" + counselorId +
                ", openid='" + openid + '\'' +
                ", payStatus=" + payStatus +
                ", attendClass=" + attendClass +
                ", deviceId='" + deviceId + '\'' +
                ", areaCode=" + areaCode +
                ", wxName='" + wxName + '\'' +
                ", unionid='" + unionid + '\'' +
                ", userClassType=" + userClassType +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", nickName='" + nickName + '\'' +
                ", courseTotal=" + courseTotal +
                ", liveCount=" + liveCount +
                ", remainCourse=" + remainCourse +
                ", idPrefix='" + idPrefix + '\'' +
                ", studentType=" + studentType +
                ", sameDevice=" + sameDevice +
                ", buyRecord=" + buyRecord +
                ", canRecord=" + canRecord +
                ", entrance=" + entrance +
                ", appleOrder=" + appleOrder +
                ", isGradeEvaluation=" + isGradeEvaluation +
                ", isNewUser=" + isNewUser +
                ", formalLive=" + formalLive +
                '}';
    }

    /**
     * Has no toString, so inside MyInfoBean.toString it prints in Object's default class-and-hash
     * form, or as null when entrance is unset.
     */
    public static class EntranceBean {
        /**
         * record and video are ints with no range check. Both read 0 until set, so a missing value
         * and an explicit 0 look the same.
         */
        private int record;
        private int video;

        public int getRecord() {
            return record;
        }

        public int getVideo() {
            return video;
        }

        public void setRecord(int record) {
            this.record = record;
        }

        public void setVideo(int video) {
            this.video = video;
        }
    }
}
