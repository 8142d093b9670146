/*
 * Integer message codes that the local client and the remote service share to tag the route of
 * each message.
 */
package com.hm.kids.service;

/**
 * 不同客户端可能对CodeMessage的定义不同,这里对最常用的一些Code进行定义。
 */
public class Code {
    /**
     * 默认的Code类型，不对消息类型进行区分
     */
    public static final int CODE_MESS_DEFAULT = 0;

    public static final int CODE_WEB_TO_MAIN = 1;

    public static final int WEB_FORWARD_TO_EGRET = 2;

    public static final int EGRET_FORWARD_TO_WEB = 3;

}
