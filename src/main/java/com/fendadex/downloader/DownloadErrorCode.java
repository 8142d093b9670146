/*
 * Defines the three predefined codes, 4000 to 4002, that the downloader reports, each a shared
 * static instance, with withExtra attaching detail text.
 */
package com.fendadex.downloader;

import androidx.annotation.Nullable;

public class DownloadErrorCode extends DownloadError { // 下载器错误码

    public static final DownloadErrorCode ILLEGAL_URL = new DownloadErrorCode(4000, "非法URL");
    public static final DownloadErrorCode NETWORK_ERROR = new DownloadErrorCode(4001, "网络异常");
    public static final DownloadErrorCode FILE_NOT_FOUND = new DownloadErrorCode(4002, "文件不存在");

    public DownloadErrorCode(int code, String message) {
        this(code, message, null);
    }

    public DownloadErrorCode(int code, String message, @Nullable String extra) {
        super(code, message);
    }

    /**
     * Sets extra on this same instance rather than on a copy, and returns it for chaining.
     */
    public DownloadErrorCode withExtra(String extra) {
        super.setExtra(extra);
        return this;
    }

}
