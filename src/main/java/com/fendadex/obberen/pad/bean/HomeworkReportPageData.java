/*
 * Pairs a homework's detail bean with its result bean. Both start null and are filled only through
 * the two setters, which keep the reference they are given.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Homework detail and result kept for the report page.
 */
public class HomeworkReportPageData {
    private HomeWorkDetailBean details;
    private HomeworkResultBean item;

    public HomeWorkDetailBean getDetails() {
        return details;
    }

    public void setDetails(HomeWorkDetailBean details) {
        this.details = details;
    }

    public HomeworkResultBean getItem() {
        return item;
    }

    public void setItem(HomeworkResultBean item) {
        this.item = item;
    }
}
