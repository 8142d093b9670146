/*
 * Holds user and session values: on top of BaseJsonBean, UserBean carries a DataBean profile, a
 * CookieBean of uid, time and token, a klzz_ol_home_auth string, an optional MmearsTokenBean, a
 * token_expired string and flags such as newUser, smsStatus and isTest. Gson maps keys through
 * @SerializedName or the field name, and alternate names let one field accept either of two keys.
 * Each type only stores values, and the toString methods render them as text.
 */
package com.fendadex.obberen.pad.bean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class UserBean extends BaseJsonBean {

    /**
     * When reading, Gson fills data from a key named either data or userInfo; when writing, it
     * always uses data.
     */
    @SerializedName(value = "data", alternate = "userInfo")
    private DataBean data;
    private CookieBean cookie;
    private int newUser;
    private int smsStatus;
    /**
     * The key read is isTest, matching the field name, although the accessors are isTest and
     * setTest.
     */
    private boolean isTest;
    private String unionid;
    private String openid;

    public DataBean getData() {
        return data;
    }

    public int getNewUser() {
        return newUser;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public boolean isTest() {
        return isTest;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public void setSmsStatus(int smsStatus) {
        this.smsStatus = smsStatus;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public static class DataBean {

        private String id;
        private String name;
        private String nickname;
        private int sex;
        private String mobile;
        private String score;
        private String birthday;
        /**
         * Accepts either avatar_path or avatar as the key, writing avatar_path on serialization.
         */
        @SerializedName(value = "avatar_path", alternate = "avatar")
        private String avatarPath;
        @SerializedName("attend_class")
        private int attendClass;
        private int isRegister;
        /**
         * is_new_user and mobile_bind have no annotation, so their snake_case names are the keys
         * they read.
         */
        private int is_new_user;
        private int mobile_bind;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getMobile() {
            return mobile;
        }

        public String getScore() {
            return score;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAvatarPath() {
            return avatarPath;
        }

        public int getAttendClass() {
            return attendClass;
        }

        public int getIsRegister() {
            return isRegister;
        }

        public int getIs_new_user() {
            return is_new_user;
        }

        public int getMobile_bind() {
            return mobile_bind;
        }

        public void setMobile_bind(int mobile_bind) {
            this.mobile_bind = mobile_bind;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setAvatarPath(String avatarPath) {
            this.avatarPath = avatarPath;
        }

        public void setAttendClass(int attendClass) {
            this.attendClass = attendClass;
        }

        public void setIsRegister(int isRegister) {
            this.isRegister = isRegister;
        }

        public void setIs_new_user(int is_new_user) {
            this.is_new_user = is_new_user;
        }

        /**
         * Covers every field except isRegister and mobile_bind, which never appear in this text.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", sex=" + sex +
                    ", mobile='" + mobile + '\'' +
                    ", score='" + score + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", avatarPath='" + avatarPath + '\'' +
                    ", attendClass=" + attendClass +
                    ", is_new_user=" + is_new_user +
                    '}';
        }
    }

    /**
     * The three cookie values are read from the klzz_ol_home_uid, klzz_ol_home_time and
     * klzz_ol_home_token keys and are all kept as Strings.
     */
    public static class CookieBean {
        public CookieBean() {

        }

        @SerializedName("klzz_ol_home_uid")
        private String uid;
        @SerializedName("klzz_ol_home_time")
        private String time;
        @SerializedName("klzz_ol_home_token")
        private String token;

        public String getUid() {
            return uid;
        }

        public String getTime() {
            return time;
        }

        public String getToken() {
            return token;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Prints uid, time and token verbatim, so any logging of this text includes the token
         * value.
         */
        @Override
        public String toString() {
            return "CookieBean{" +
                    "uid='" + uid + '\'' +
                    ", time='" + time + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }

    }

    public CookieBean getCookie() {
        return cookie;
    }

    public void setCookie(CookieBean cookie) {
        this.cookie = cookie;
    }

    /**
     * data and cookie are rendered through their own toString, or as "null" when unset;
     * klzzOlHomeAuth, mmears_cookie and tokenExpired are not included.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "data=" + data +
                ", cookie=" + cookie +
                ", newUser=" + newUser +
                ", smsStatus=" + smsStatus +
                ", isTest=" + isTest +
                ", unionid='" + unionid + '\'' +
                ", openid='" + openid + '\'' +
                '}';
    }

    /**
     * Read from the klzz_ol_home_auth key, which sits on UserBean itself rather than inside
     * CookieBean.
     */
    @SerializedName("klzz_ol_home_auth")
    private String klzzOlHomeAuth;

    public String getKlzzOlHomeAuth() {
        return klzzOlHomeAuth;
    }

    public void setKlzzOlHomeAuth(String klzzOlHomeAuth) {
        this.klzzOlHomeAuth = klzzOlHomeAuth;
    }

    private MmearsTokenBean mmears_cookie;

    @Nullable
    public MmearsTokenBean getMmears_cookie() {
        return mmears_cookie;
    }

    public void setMmears_cookie(MmearsTokenBean mmears_cookie) {
        this.mmears_cookie = mmears_cookie;
    }

    /**
     * Kept as the raw String from token_expired; nothing in this class parses or compares it.
     */
    @SerializedName("token_expired")
    private String tokenExpired;

    public String getTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(String tokenExpired) {
        this.tokenExpired = tokenExpired;
    }
}
