/*
 * Groups four kinds of task, each as its own static nested type with read-only fields. A kind that
 * is not filled in stays null, so check each getter's result before use.
 */
package com.fendadex.obberen.pad.bean;

/**
 * The user's open tasks by kind.
 */
public class MyTaskBean {
    private LiveTaskBean liveTask;
    private PrepareLessonsTaskBean prepareLessonsTask;
    private SubjectEvaTaskBean subjectEvaTask;
    private OnlineWorkTaskBean onlineWorkTask;

    public LiveTaskBean getLiveTask() {
        return liveTask;
    }

    public PrepareLessonsTaskBean getPrepareLessonsTask() {
        return prepareLessonsTask;
    }

    public SubjectEvaTaskBean getSubjectEvaTask() {
        return subjectEvaTask;
    }

    public OnlineWorkTaskBean getOnlineWorkTask() {
        return onlineWorkTask;
    }

    /**
     * The live task carries a chapter name and start time but no gameUrl, unlike the other three
     * kinds.
     */
    public static class LiveTaskBean {
        private String chapterName;
        private String startTime;

        public String getChapterName() {
            return chapterName;
        }

        public String getStartTime() {
            return startTime;
        }
    }

    /**
     * Holds only a gameUrl; this kind has no start time.
     */
    public static class PrepareLessonsTaskBean {
        private String gameUrl;

        public String getGameUrl() {
            return gameUrl;
        }
    }

    /**
     * SubjectEvaTaskBean and OnlineWorkTaskBean have the same fields but stay separate types.
     */
    public static class SubjectEvaTaskBean {
        private String gameUrl;
        private String startTime;

        public String getGameUrl() {
            return gameUrl;
        }

        public String getStartTime() {
            return startTime;
        }
    }

    public static class OnlineWorkTaskBean {
        private String gameUrl;
        private String startTime;

        public String getGameUrl() {
            return gameUrl;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
