/*
 * Holds a fixed JSON array of eight feature names, built once when getFeatures first touches the
 * holder class. Every caller gets the same JsonArray instance, so an element added by one caller
 * is seen by all.
 */
package com.fendadex.obberen.pad.helper;

import com.google.gson.JsonArray;

public class FeatureNames {

    public static JsonArray getFeatures() {
        return FeatureListHolder.features;
    }

    // 延迟初始化的功能名列表
    private static class FeatureListHolder {
        public static final JsonArray features = new JsonArray();

        static {
            features.add("share_base64");
            features.add("message_center");
            features.add("programming");
            features.add("ai_course");
            features.add("multi_domain");
            features.add("loading_cloud");
            features.add("float_class_hour");
            features.add("ai_auto_generate");
        }
    }
}
