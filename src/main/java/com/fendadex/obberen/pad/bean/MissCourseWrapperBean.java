/*
 * One page of missed lessons: the item list plus paging info. In PagesBean, page and total are
 * ints but limit is a String, so parse it before any arithmetic.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * One page of missed lessons.
 */
public class MissCourseWrapperBean {
    private List<MissCourseBean> data;
    private PagesBean pages;

    public List<MissCourseBean> getData() {
        return data;
    }

    public PagesBean getPages() {
        return pages;
    }

    public static class PagesBean {
        private int page;
        private String limit;
        private int total;

        public int getPage() {
            return page;
        }

        public String getLimit() {
            return limit;
        }

        public int getTotal() {
            return total;
        }
    }
}
