/*
 * Holds a recorded lesson's default page list, the page lists for each difficulty, and message
 * classes with action, type, level, subject, click counts, result and an insert command.
 * getPages(diff) picks the difficulty's list, or the default list when there is none for that
 * difficulty.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;
import java.util.Map;

/**
 * play_record_config.json of a recorded lesson: the video folders of each page, and the messages the courseware sends while it plays.
 */
public class RecordConfigBean {
    private List<PagesBean> pages;
    /** Page lists of the difficulty levels, by the "diff" value of the lesson's alls data. */
    private Map<String, List<PagesBean>> diffPages;

    public List<PagesBean> getPages() {
        return pages;
    }

    /**
     * The pages of the given difficulty; the default pages when the config has none for it.
     */
    public List<PagesBean> getPages(String diff) {
        // Example: with diffPages holding "2", a diff of "2" returns that list, even an empty one,
        // while a diff of "3", a null diff or a null map returns pages, which may itself be null.
        if (diffPages != null && diff != null && diffPages.get(diff) != null) {
            return diffPages.get(diff);
        }
        return pages;
    }

    /**
     * Fields are filled directly and have no setters; the ints are 0 when absent.
     */
    public static class ArgsBean {
        private String action;
        private String type;
        private int level;
        private int subj;
        private int clickCount;
        private int levelClickCount;
        private int result;
        private ArgsDataBean data;

        public String getAction() {
            return action;
        }

        public String getType() {
            return type;
        }

        public int getLevel() {
            return level;
        }

        public int getSubj() {
            return subj;
        }

        public int getClickCount() {
            return clickCount;
        }

        public int getLevelClickCount() {
            return levelClickCount;
        }

        public int getResult() {
            return result;
        }

        public ArgsDataBean getData() {
            return data;
        }
    }

    /**
     * The insert command and a stage flag; the flag is false when absent.
     */
    public static class ArgsDataBean {
        private String insertCmd;
        private boolean onLargeStage;

        public String getInsertCmd() {
            return insertCmd;
        }

        public boolean isOnLargeStage() {
            return onLargeStage;
        }
    }

    /**
     * Each value is a string, as given in the config, one per named slot of the page.
     */
    public static class PagesBean {
        private String example;
        private String nextSum;
        private String onStage;
        private String rightSum;
        private String standby;
        private String wrongSum;

        public String getExample() {
            return example;
        }

        public String getNextSum() {
            return nextSum;
        }

        public String getOnStage() {
            return onStage;
        }

        public String getRightSum() {
            return rightSum;
        }

        public String getStandby() {
            return standby;
        }

        public String getWrongSum() {
            return wrongSum;
        }
    }

    /**
     * Wraps a single ArgsBean, which is null when the config has no args.
     */
    public static class ArgsConfigBean {
        private ArgsBean args;

        public ArgsBean getArgs() {
            return args;
        }
    }
}
