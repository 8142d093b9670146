package com.fendadex.obberen.pad.utils.command.bean;

/**
 * Progress of the review game (JLReviewSecondInfo): the number of levels and the current one.
 */
public class GoOverStateInfo {

    private int totalLevel;
    private int currLevel;

    public int getTotalLevel() {
        return totalLevel;
    }

    public int getCurrLevel() {
        return currLevel;
    }
}
