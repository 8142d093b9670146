/*
 * Sends video-related messages to Laya. videoMessage only builds a
 * {"type":"video","act":...,"isEnd":...} object and does not send it. sendNotice wraps any args
 * object in a "noticeLaya" action. sendClearRes sends action "mate" with mainType 2 and minorType
 * "clearRes".
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

import com.google.gson.JsonObject;
import com.fendadex.common.log.LogFacade;

/**
 * 视频播放指令
 */
public class VideoCommands {
    /**
     * 构建视频消息
     */
    public static JsonObject videoMessage(String act, boolean isEnd) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "video");
        jsonObject.addProperty("act", act);
        jsonObject.addProperty("isEnd", isEnd);
        return jsonObject;
    }

    public static void sendClearRes() {
        LogFacade.infoNative("sendClearResLayaAction == 发送释放资源通知给课件");
        ActionBuilder.forAction("mate")
                .addNumber("mainType", 2)
                .addString("minorType", "clearRes")
                .send();
    }

    public static void sendNotice(JsonObject args) {
        // The given object becomes the top-level "args" element, taken as is.
        ActionBuilder.forAction("noticeLaya").addArg("args", args).send();
    }

}
