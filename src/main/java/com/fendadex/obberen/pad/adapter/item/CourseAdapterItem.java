/*
 * Pairs a lesson type with its course bean; both are set once in the constructor and kept
 * privately.
 */
package com.fendadex.obberen.pad.adapter.item;

import com.fendadex.obberen.pad.bean.CourseAdapterBean;
import com.fendadex.obberen.pad.enums.LessonType;

public class CourseAdapterItem {

    private LessonType courseType;
    private CourseAdapterBean bean;

    public CourseAdapterItem(LessonType courseType, CourseAdapterBean bean){
        this.courseType=courseType;
        this.bean=bean;
    }
}
