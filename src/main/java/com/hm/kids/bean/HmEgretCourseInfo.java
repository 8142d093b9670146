/*
 * Message type whose payload holds two base URL strings, ossRoot and root, each with a preset
 * default.
 */
package com.hm.kids.bean;

public class HmEgretCourseInfo extends HmBaseEgretMessage<HmEgretCourseInfo.EgretCourseInfo> {


    public static class EgretCourseInfo {
        public String ossRoot = "https://oss.course-host.example";
        public String root = "https://wx.course-host.example";
    }

}
