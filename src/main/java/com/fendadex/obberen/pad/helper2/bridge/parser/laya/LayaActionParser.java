/*
 * Parses messages shaped like {"args":{"type":...,"action":...}} into a dispatch triple, with the
 * whole args object as the payload. A message is dropped when the input is empty or the action is
 * empty. The type is passed on as read, even when empty. Example:
 * {"args":{"type":"playRecord","action":"next"}} gives ("playRecord", "next", args).
 */
package com.fendadex.obberen.pad.helper2.bridge.parser.laya;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.bridge.parser.BaseParserDispatcher;

/**
 * laya 行为解析类, 解析两个 行为 payload 的 type, 以及 action
 */
public class LayaActionParser extends BaseParserDispatcher<String, String, JsonObject, LayaActionCallback> {

    @Override
    protected ParseResult<String, String, JsonObject> buildResult(String receiveParams) {
        if (StringUtils.isEmpty(receiveParams)) {
            return null;
        }
        // If the JSON is malformed, the exception reaches BaseParserDispatcher.parse, which logs
        // it.
        JsonObject jsonObject = GsonUtils.fromJson(receiveParams, JsonObject.class);

        JsonObject argsObj = JsonUtils.getJsonObject(jsonObject, "args");
        if (argsObj.isJsonNull()) {
            LogFacade.warnNative("解析argsObj.isJsonNull:" + receiveParams);
            return null;
        }
        String argsAction = JsonUtils.getString(argsObj, "action");
        if (StringUtils.isEmpty(argsAction)) {
            LogFacade.warnNative("解析argsAction为空:" + receiveParams);
            return null;
        }
        // type is read only after action has passed its check.
        String argsType = JsonUtils.getString(argsObj, "type");
        return new ParseResult<>(argsType, argsAction, argsObj);
    }

}
