package com.fendadex.obberen.pad.bean;

/**
 * Id of the feedback just submitted.
 */
public class FeedbackResultBean {
    private int feedbackId;

    public int getFeedbackId() {
        return feedbackId;
    }
}
