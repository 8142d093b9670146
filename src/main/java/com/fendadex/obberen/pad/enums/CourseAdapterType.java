package com.fendadex.obberen.pad.enums;

/**
 * Kind of card in the course list; its type is the RecyclerView view type.
 */
public enum CourseAdapterType {
    CLASS(0), EVALUATION(1), TASK(2), MISSING(3), ONLINE_HOMEWORK(4), UN_INSTALLED(5), EMPTY(6);

    private final int type;

    CourseAdapterType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The constant with this view type, or EMPTY when none has it.
     */
    public static CourseAdapterType getEnum(int type) {
        for (CourseAdapterType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return EMPTY;
    }
}
