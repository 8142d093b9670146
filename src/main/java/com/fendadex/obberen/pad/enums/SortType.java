package com.fendadex.obberen.pad.enums;

/**
 * Kind of evaluation the user opened: special, daily rank, new stage or battalion. The type is the
 * page type the courseware is launched with.
 */
public enum SortType {
    SPECIAL(5), RANK(11), NEW_STAGE(14), BATTALION(10);

    private final int type;

    SortType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
