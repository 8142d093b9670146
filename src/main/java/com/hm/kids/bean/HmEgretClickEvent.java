package com.hm.kids.bean;

/**
 * Global click from the course (protocol 100153).
 */
public class HmEgretClickEvent extends HmBaseEgretMessage<HmEgretClickEvent.ClickEntity> {

    public static class ClickEntity {
    }
}
