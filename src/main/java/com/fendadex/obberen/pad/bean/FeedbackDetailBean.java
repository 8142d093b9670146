package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * A feedback with its replies.
 */
public class FeedbackDetailBean {
    private int replyEnable;
    private List<ListBean> list;
    private LiveBean live;
    private String typeName;
    private List<String> tags;

    public int getReplyEnable() {
        return replyEnable;
    }

    public List<ListBean> getList() {
        return list;
    }

    public LiveBean getLive() {
        return live;
    }

    public String getTypeName() {
        return typeName;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * A message of the feedback's thread. The first one carries the header: the feedback's type
     * as title, the live lesson as subtitle and the tags as its issue chips.
     */
    public static class ListBean extends DataSource {

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubTitle(String subTitle) {
            this.subtitle = subTitle;
        }

        public void setTags(List<String> tags) {
            this.issueList = tags;
        }
    }

    public static class LiveBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
