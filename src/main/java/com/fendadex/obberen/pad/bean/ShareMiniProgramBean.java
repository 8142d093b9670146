/*
 * Read-only holder: only getters exist, so the fields arrive through reflection-based mapping or
 * stay null and 0.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Mini-program to share on WeChat.
 */
public class ShareMiniProgramBean {
    private String username;
    private int miniprogramType;
    private String path;

    public String getUsername() {
        return username;
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    public String getPath() {
        return path;
    }
}
