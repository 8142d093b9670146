/*
 * Generic envelope for messages exchanged with the Egret side: an int protocol code plus a payload
 * whose type each subclass fixes through T. The MSG_ constants are the protocol codes used
 * elsewhere to tell messages apart; each constant's value equals the number in its name.
 */
package com.hm.kids.bean;

public class HmBaseEgretMessage<T> {
    public static final int MSG_100000 = 100000;
    public static final int MSG_100001 = 100001;
    public static final int MSG_100002 = 100002;
    public static final int MSG_100106 = 100106;

    public static final int MSG_100109 = 100109;
    public static final int MSG_100117 = 100117;
    public static final int MSG_100126 = 100126;
    public static final int MSG_100127 = 100127;
    public static final int MSG_100128 = 100128;
    public static final int MSG_100129 = 100129;
    public static final int MSG_100130 = 100130;
    public static final int MSG_100131 = 100131;
    public static final int MSG_100132 = 100132;
    public static final int MSG_100133 = 100133;
    public static final int MSG_100134 = 100134;
    public static final int MSG_100135 = 100135;
    public static final int MSG_100136 = 100136;
    public static final int MSG_100138 = 100138;
    public static final int MSG_100139 = 100139;
    public static final int MSG_100140 = 100140;
    public static final int MSG_100141 = 100141;
    public static final int MSG_100142 = 100142;
    public static final int MSG_100143 = 100143;
    public static final int MSG_100144 = 100144;
    public static final int MSG_100146 = 100146;
    public static final int MSG_100148 = 100148;
    public static final int MSG_100149 = 100149;
    public static final int MSG_100150 = 100150;
    public static final int MSG_100151 = 100151;
    public static final int MSG_100152 = 100152;
    public static final int MSG_100153 = 100153;
    public static final int MSG_100161 = 100161;

    /**
     * Compared against the MSG_ constants to decide how the payload should be handled.
     */
    private int protocol;
    private T data;

    public T getData() {
        return data;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // The payload is printed with its own toString, so subclasses' data types decide how
        // readable this output is.
        return "{protocol=" + protocol + ", data=" + data + "}";
    }
}
