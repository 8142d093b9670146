package com.fendadex.common.util;

import com.fendadex.common.json.JsonBuilder2;

/**
 * 链式构建 JsonObject, 同 JsonBuilder2
 */
public class JsonBuilder extends JsonBuilder2 {

    public static JsonBuilder create() {
        return new JsonBuilder();
    }
}
