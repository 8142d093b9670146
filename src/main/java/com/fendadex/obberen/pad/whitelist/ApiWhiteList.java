/*
 * Provides a fixed list of API paths, filled once when the holder class is first loaded on the
 * first getWhiteList call. Each entry is a path only, with no scheme or host.
 */
package com.fendadex.obberen.pad.whitelist;

import java.util.ArrayList;
import java.util.List;

public class ApiWhiteList {

    /**
     * 接口路径白名单
     */
    public static List<String> getWhiteList() {
        // Returns the same mutable list on every call, so any change by one caller is seen by all.
        return PathHolder.PATHS;
    }


    /**
     * The nested holder defers building the list until first use, and class initialization runs
     * its static block once per class loader.
     */
    private static class PathHolder {
        private static final List<String> PATHS = new ArrayList<>();

        static {
            PATHS.add("/api_index.php/index/publics/getLiveStatus"); // 获取直播状态
            PATHS.add("/api_index.php/index/publics/app_config"); // 获取配置项
            PATHS.add("/api_index.php/index/my/goClass");
            PATHS.add("/api_index.php/index/account/login"); // 登录
            PATHS.add("/api_index.php/index/my/course");
            PATHS.add("/api_index.php/index/sms/sends"); // 获取短信验证码
            PATHS.add("/api_index.php/index/sms/sendCode"); // 获取短信验证码
            PATHS.add("/api_index.php/index/account/getWxOpenPlatformCode");// 微信扫码登录获取二维码
            PATHS.add("/api_index.php/index/publics/getWxOpenPlatfomInfo");// 微信扫码登录获取后台获得的绑定信息
            PATHS.add("/api_index.php/index/my/newCourseList"); // 获取课程列表
            PATHS.add("/api_index.php/index/publics/getChapterConfig"); // 获取章节设置项
            PATHS.add("/api_index.php/index/my/getClassLatestSocket"); // 获取直播课最后一次直播课课的状态
            PATHS.add("/api_index.php/index/my/courseDetail"); // 获取课程详情
            PATHS.add("/api_index.php/index/my/info"); // 获取学生信息
            PATHS.add("/api_index.php/index/my/task");
            PATHS.add("/api_index.php/index/my/getCourseDetail");
            PATHS.add("/api_index.php/index/live/info");// 获取直播课信息
            PATHS.add("/api_index.php/index/my/preClassTips");// 获取预习课信息
        }
    }
}
