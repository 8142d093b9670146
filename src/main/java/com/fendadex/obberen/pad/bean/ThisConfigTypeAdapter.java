/*
 * A Gson TypeAdapter that reads the nested ThisConfigBean while ignoring its JSON contents. A JSON
 * object or array becomes an empty ThisConfigBean, a JSON null becomes null, and any other token
 * is skipped and becomes null. Writing serializes the bean with a separate default Gson.
 */
package com.fendadex.obberen.pad.bean;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.fendadex.obberen.pad.bean.h5_page_params.H5GoHomeworkDetailDataBean;

import java.io.IOException;

public class ThisConfigTypeAdapter extends TypeAdapter<H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean> {
    @Override
    public H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean read(JsonReader jsonReader) throws IOException {
        // A JSON null has to be consumed with nextNull, or the reader would be left on it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        JsonToken jsonToken = jsonReader.peek();
        H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean thisConfigBean = null;
        switch (jsonToken) {
            case BEGIN_OBJECT:
                jsonReader.beginObject();
                // Each skipValue call consumes one member name or one value, so this loop drains
                // every member until endObject can close the object.
                while (jsonReader.hasNext()) {
                    jsonReader.skipValue();
                }
                thisConfigBean = new H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean();
                // The object's contents are discarded, so the result is always a new empty
                // ThisConfigBean.
                jsonReader.endObject();
                break;
            case BEGIN_ARRAY:
                // an array (e.g. an empty "[]") also yields an empty config
                jsonReader.skipValue();
                thisConfigBean = new H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean();
                break;
            default:
                // Strings, numbers and booleans are consumed to keep the reader aligned, and the
                // result stays null.
                jsonReader.skipValue();
                break;
        }
        return thisConfigBean;
    }

    @Override
    public void write(JsonWriter jsonWriter, H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean thisConfigBean) throws IOException {
        if (thisConfigBean == null) {
            jsonWriter.nullValue();
        } else {
            // A new default Gson is used, so the settings and registered adapters of the calling
            // Gson don't apply to this nested value.
            new Gson().toJson(thisConfigBean, H5GoHomeworkDetailDataBean.CourseConfigBean.LiveChapterConfigBean.ThisConfigBean.class, jsonWriter);
        }
    }
}
