// Stand-in for Matisse (com.zhihu.matisse, not on Maven Central): where a camera capture is stored (public or private, FileProvider authority).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
