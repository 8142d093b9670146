package com.hm.kids.bean;

/**
 * Tells the course that its view is shown full size again after a task hid it (protocol 100147,
 * the message the course sends to hide it).
 */
public class HmEgretCourseTask extends HmBaseEgretMessage<Object> {

    public static HmEgretCourseTask getInstance() {
        HmEgretCourseTask task = new HmEgretCourseTask();
        task.setProtocol(100147);
        return task;
    }
}
