/*
 * Groups the module's shared constants into nested interfaces, so each value is reached by a
 * qualified name such as HmCommonConfig.DownloadKey.DOWNLOAD_GAME and no instance is ever needed.
 * Fields declared in an interface are implicitly public, static and final, so these are
 * compile-time constants that callers may inline. HmCacheManagerDialog reads
 * DownloadKey.CODE_DOWNLOAD_RES_KEY_RECORD as the storage key for the recorded set of download
 * keys.
 */
package com.hm.kids.constant;

public interface HmCommonConfig {

    interface FileUrl {
        String FILE_PROTOCOL_HEADER = "file://";

        String LIB_FLAG = "moduleLibRelease";
    }

    interface JsMethod {
        // 方法后面不可以加小括号

        // native调用Egret
        String CALL_EGRET = "ocCallJs";

        // Egret 调用native
        String CALL_NATIVE = "webCall";

        // 热修复
        String HOTFIX = "excJs";

        // 刮卡
        String SCRATCH_METHOD = "native";
    }

    /**
     * 资源目录
     */
    interface CourseDir {
        // base目录 {课程根目录}/kids/base
        String EGRET_BASE_DIR = "base";

        // 教学目录 课程序号_课程名字
        String EGRET_COURSE_DIR = "course";

        // 游戏目录 game_{游戏名}
        String EGRET_GAME_DIR = "game";

        // ui 目录 ui_{业务名}
        String UI = "ui";

        // other目录，文件直接放这里
        String OTHER = "other";

        // {课程根目录}/kids/base/common {klzz.common}/kids-common
        String EGRET_COMMON_DIR = "common";

        // kids-xxx
        String KIDS_ROOT_DIR = "kids";
    }

    /**
     * 资源类型：课程-1、通用-2、游戏-3、UI-4
     */
    interface ResourceType {

        /**
         * 课程-1
         */
        int TYPE_COURSE = 1;

        /**
         * 通用-2
         */
        int TYPE_COMMON = 2;

        /**
         * 游戏-3
         */
        int TYPE_GAME = 3;

        /**
         * UI-4
         */
        int TYPE_UI = 4;
    }

    /**
     * Response codes are compared against SUCCESS, which is 0, rather than against a bare literal.
     */
    interface HttpResponseCode {
        /**
         * 成功码
         */
        int SUCCESS = 0;
    }


    /**
     * CODE_DOWNLOAD_RES_KEY_RECORD keys a stored string set of download keys. Clearing the cache
     * removes every resource config whose download key is in that set, then empties the set.
     */
    interface DownloadKey {
        /**
         * 游戏资源下载器key
         */
        String DOWNLOAD_GAME = "hm_download_game";

        /**
         * base_kids_hotfix下载器key
         */
        String BASE_KIDS_HOTFIX = "base_kids_hotfix";

        /**
         * 下载资源记录
         */
        String CODE_DOWNLOAD_RES_KEY_RECORD = "download_res_key_record";
    }

    interface BuglyConfig {
        /**
         * 首页
         */
        int MAIN_PAGE = 193316;
    }

    interface RequestCode {

        /**
         * 刮卡界面
         */
        int SCRATCH_FINISH = 700;
    }

    /**
     * 10010 to 10012 are distinct so that one result handler can tell the three outcomes apart.
     * New codes must not reuse these values.
     */
    interface ResponseCode {

        /**
         * 弹窗Show Next Node
         */
        int SHOW_NEXT_NODE = 10010;

        /**
         * 点击dialog右上角的关闭的时候，玩斯坡节点
         */
        int PLAY_SPOT_NODE = 10011;

        /**
         * 退出教室
         */
        int EXIT_CLASS_ROOM = 10012;
    }

    interface BuildType {
        /**
         * 灰度
         */
        String EGRET_BUILD_TYPE_GRAY = "3";
    }

    interface Ver {
        /**
         * 不可动
         */
        String DEV_VERSION = "1.4.0.uat.03";
    }

    interface TypeFace {
        String DFPYuanW9 = "game/DFPYuanW9.TTF";
    }

    interface CacheKey {
        /**
         * 网络数据缓存 map key
         */
        String NET_CACHE_MAP = "net_response_map";
    }

    /**
     * Timeout and retry count are held as strings, "5" and "3", so a caller must parse them before
     * using them as numbers.
     */
    interface HttpConfig {
        String DEFAULT_TIME_OUT = "5";

        String DEFAULT_RETRY_COUNT = "3";
    }

}
