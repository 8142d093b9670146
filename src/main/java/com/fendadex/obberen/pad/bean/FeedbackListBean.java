package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * Page of the user's feedbacks.
 */
public class FeedbackListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A feedback in the list; readStatus 0 is unread.
     */
    public static class ListBean extends DataSource {
        private int readStatus;

        public int getReadStatus() {
            return readStatus;
        }

        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }
    }
}
