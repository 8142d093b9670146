/*
 * Process-wide static holder for the current lesson stage and its name; the stage starts as EMPTY
 * and the name as null until set, with no synchronization.
 */
package com.fendadex.obberen.pad.launch;

import com.fendadex.obberen.pad.enums.LessonType;

public class CurrentStage {
    private static LessonType currentStage = LessonType.EMPTY;
    private static String currentName;

    public static LessonType getCurrentStage() {
        return currentStage;
    }

    public static String getCurrentName() {
        return currentName;
    }

    public static void setCurrentStage(LessonType stage) {
        currentStage = stage;
    }

    public static void setCurrentName(String name) {
        currentName = name;
    }
}
