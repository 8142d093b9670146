package com.hm.kids.bean;

import com.google.gson.JsonObject;

/**
 * Asks the native side to operate the code editor web page (protocol 100146); data names the
 * action under jsonKey.
 */
public class HmOperateWebMessage extends HmBaseEgretMessage<JsonObject> {
}
