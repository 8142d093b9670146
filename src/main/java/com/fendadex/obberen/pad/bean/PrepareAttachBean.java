package com.fendadex.obberen.pad.bean;

/**
 * Attachment of a preview page: its time span and whether it asks for an answer.
 */
public class PrepareAttachBean {
    private long startTime;
    private long endTime;
    private int answer;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getAnswer() {
        return answer;
    }
}
