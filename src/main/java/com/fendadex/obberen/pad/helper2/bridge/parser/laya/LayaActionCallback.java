package com.fendadex.obberen.pad.helper2.bridge.parser.laya;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.helper2.bridge.parser.ActionCallback;

/**
 * Laya 返回的行为对应的回调
 */
public interface LayaActionCallback extends ActionCallback<String, String, JsonObject> {
}
