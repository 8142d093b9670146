/*
 * Task entry for the course list adapter that carries one MyTaskBean, with the adapter type chosen
 * by the caller at construction.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.enums.CourseAdapterType;

public class CourseAdapterTaskBean extends CourseAdapterBean {
    private MyTaskBean myTaskBean;

    public CourseAdapterTaskBean(CourseAdapterType type) {
        super(type);
    }

    public MyTaskBean getMyTaskBean() {
        return myTaskBean;
    }

    public void setMyTaskBean(MyTaskBean myTaskBean) {
        this.myTaskBean = myTaskBean;
    }
}
