/*
 * Names the phase of a resource download in which a failure happened, as passed to onFailed and
 * onError.
 */
package com.fendadex.common.download;

public enum ErrorStage {

    INIT, URL_ERROR,

    // 下载文件阶段
    DOWNLOAD,

    // 解压压缩包阶段的
    ZIP,

    /**
     * 本地存储错误
     */
    STORAGE,

    /**
     *  打包资源传输阶段
     * */
    RESOURCE,

    /**
     *  解压校验
     */
    ZIP_MD5;
}
