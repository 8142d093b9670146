/*
 * Sends notices to Laya. notifyAllVideoOver produces
 * {"action":"noticeLaya","args":{"type":"allVideoOver"}} through ActionBuilder. The deprecated
 * notifyType builds its JSON by hand under a "cmd" key instead of "action". Because the class
 * extends VideoCommands, its static helpers can also be called through this class.
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

import com.google.gson.JsonObject;

/**
 * 课上通知指令
 */
public class NoticeCommands extends VideoCommands {

    public static void notifyAllVideoOver() {
        ActionBuilder.forAction("noticeLaya").addString("type", "allVideoOver").send();
    }

    /**
     * {
     * "cmd": "noticeLaya",
     * "args": {
     * "type": "xxxQuestionNext"
     * }
     * }
     */
    @Deprecated
    public static void notifyType(String type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "noticeLaya");
        JsonObject args = new JsonObject();
        args.addProperty("type", type);
        jsonObject.add("args", args);
        LayaBridge.sendElement(jsonObject);
    }
}
