/*
 * Read-only shape with getters only, so its values come from deserialization; list stays null when
 * the payload has none, and level and linkType are kept as text.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * Levels of a chapter's homework.
 */
public class ChapterLevelBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String level;
        private String linkType;

        public String getLevel() {
            return level;
        }

        public String getLinkType() {
            return linkType;
        }
    }
}
