/*
 * Defines the message body passed between the H5 page and native code. It holds an action string,
 * a protocol number, a code string and JSON data. Data starts as an empty JsonObject, so a message
 * built from only an action still carries a non-null object. The nested Action class lists the
 * string constants used as action values, such as pausing, resuming, sharing and leaving the
 * editor.
 */
package com.hm.kids.webview.mess;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Description : H5和原生通信消息体
 */

public class HmScratchMessage {


    /**
     * 动作
     */
    private String action = "";

    /**
     * 协议号
     */
    private  int protocol;

    /**
     * code码
     */
    private String code;

    /**
     * data数据
     */
    private JsonElement data = new JsonObject();

    /**
     * With this constructor, protocol stays 0, code stays null and data stays the empty
     * JsonObject.
     */
    public HmScratchMessage(String action){
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Accepts any JsonElement, including an array or a primitive, whereas the two-argument
     * constructor only takes a JsonObject.
     */
    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Replaces the default empty data, so passing null here makes getData return null.
     */
    public HmScratchMessage(String action, JsonObject data) {
        this.action = action;
        this.data = data;
    }

    /**
     * These constants are meant to be compared with or passed as the action string.
     */
    public static class Action {

        /**
         * 埋点
         */
        public static final String bi  = "bi";

        /**
         * 暂停
         */
        public static final String pause  = "pause";

        /**
         * 恢复
         */
        public static final String resume  = "resume";


        public static final String share = "share";

        /**
         * 是否需要退出编辑器
         */
        public static final String requireExitEditor = "requireExitEditor";


        /**
         * 退出编辑器
         */
        public static final String exitEditor="exitEditor";

        /**
         * 展开课程右侧边栏
         */
        public static final String showCourseSidebar = "showCourseSidebar";


    }

}
