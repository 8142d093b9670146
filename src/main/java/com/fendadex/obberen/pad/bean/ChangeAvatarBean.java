package com.fendadex.obberen.pad.bean;

/**
 * Request to change the user's avatar to a preset one.
 */
public class ChangeAvatarBean {
    private String avatarId;

    public ChangeAvatarBean(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarId() {
        return avatarId;
    }
}
