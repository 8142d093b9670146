/*
 * Base for response converters; holds the Gson instance and the target type into which a subclass
 * parses each body.
 */
package com.fendadex.obberen.pad.converter;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.lang.reflect.Type;

public abstract class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
    protected final Gson gson;
    protected final Type type;

    public GsonResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }
}
