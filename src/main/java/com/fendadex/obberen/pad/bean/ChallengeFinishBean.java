package com.fendadex.obberen.pad.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Answer of the challenge-finish request. No caller reads its fields: it is handed on to the
 * courseware as JSON, so it keeps the server's JSON as it came and gives it back unchanged.
 */
@JsonAdapter(ChallengeFinishBean.Adapter.class)
public class ChallengeFinishBean {

    private final JsonElement json;

    ChallengeFinishBean(JsonElement json) {
        this.json = json;
    }

    static class Adapter implements JsonSerializer<ChallengeFinishBean>, JsonDeserializer<ChallengeFinishBean> {

        @Override
        public ChallengeFinishBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return new ChallengeFinishBean(json);
        }

        @Override
        public JsonElement serialize(ChallengeFinishBean src, Type typeOfSrc, JsonSerializationContext context) {
            return src.json;
        }
    }
}
