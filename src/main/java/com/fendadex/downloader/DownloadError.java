/*
 * Base for downloader errors, holding a numeric code, a message and an optional extra detail
 * string; two errors are equal only when they share the same concrete class and code.
 */
package com.fendadex.downloader;

import java.util.Objects;

public abstract class DownloadError {    // 下载器错误码

    private int code;
    private String message;
    private String extra;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns this so the call can be chained.
     */
    public DownloadError setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadError that = (DownloadError) o;
        return code == that.code;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

}
