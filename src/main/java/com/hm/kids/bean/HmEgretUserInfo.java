/*
 * Holds user details as the payload of an HmBaseEgretMessage. EgretUserInfo is a getter and setter
 * container with no logic of its own. Every field is a String with no initial value, so any field
 * left unset stays null. This includes the flag-like isRelease and isFormalStudent, which must be
 * compared as text, not as booleans.
 */
package com.hm.kids.bean;

public class HmEgretUserInfo extends HmBaseEgretMessage<HmEgretUserInfo.EgretUserInfo> {


    public static class EgretUserInfo {
        private String userId;
        private String userNickName;
        private String personalIntegral;
        private String sex;
        private String age;
        private String token;
        private String root;
        private String ossRoot;

        /**
         * Declaring isRelease below its accessors has no effect on behaviour.
         */
        public String getIsRelease() {
            return isRelease;
        }

        public void setIsRelease(String isRelease) {
            this.isRelease = isRelease;
        }

        private String isRelease;



        /**
         * The nativeVerson spelling is shared by the field and both accessors, so any code that
         * looks it up by name must use this exact spelling.
         */
        private String nativeVerson;

        public String getIsFormalStudent() {
            return isFormalStudent;
        }

        public void setIsFormalStudent(String isFormalStudent) {
            this.isFormalStudent = isFormalStudent;
        }

        private String isFormalStudent;

        public String getUserId() {
            return userId;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public String getPersonalIntegral() {
            return personalIntegral;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getToken() {
            return token;
        }

        public String getRoot() {
            return root;
        }

        public String getOssRoot() {
            return ossRoot;
        }

        public String getNativeVerson() {
            return nativeVerson;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public void setPersonalIntegral(String personalIntegral) {
            this.personalIntegral = personalIntegral;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setRoot(String root) {
            this.root = root;
        }

        public void setOssRoot(String ossRoot) {
            this.ossRoot = ossRoot;
        }

        public void setNativeVerson(String nativeVerson) {
            this.nativeVerson = nativeVerson;
        }
    }

}
