package com.hm.kids.taskbar.bean;

/**
 * Envelope of the code service answers: code, message and the typed data.
 */
public class BaseRespBody<T> {

    private int code;
    private String message;
    private T data;
}
