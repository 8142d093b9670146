/*
 * Read-only nested shape filled by deserialization: a chapter name and remark, plus a list of
 * ConfigBean entries, each holding its own list of StarConfigBean texts. Lists missing from the
 * payload stay null, not empty.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * Rating dimensions of a chapter for the score dialog.
 */
public class CourseDimensionBean {
    private String chapterName;
    private List<ConfigBean> config;
    private String remark;

    public String getChapterName() {
        return chapterName;
    }

    public List<ConfigBean> getConfig() {
        return config;
    }

    public String getRemark() {
        return remark;
    }

    public static class ConfigBean {
        /**
         * The field itself is named getStar, which yields the getter getGetStar; renaming the
         * field would also change the JSON key it is read from.
         */
        private int getStar;
        private int id;
        private String name;
        private List<StarConfigBean> starConfig;

        public int getGetStar() {
            return getStar;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<StarConfigBean> getStarConfig() {
            return starConfig;
        }

        public static class StarConfigBean {
            private String desc;

            public String getDesc() {
                return desc;
            }
        }
    }
}
