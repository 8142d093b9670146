/*
 * Base for Retrofit converter factories: request bodies of any type are written as JSON with the
 * Gson from GsonUtils, and response bodies are parsed by a converter each subclass builds. Because
 * requestBodyConverter never returns null, Retrofit consults no later factory for request bodies
 * once it reaches this one.
 */
package com.fendadex.obberen.pad.converter;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public abstract class BaseConverterFactory<T extends GsonResponseConverter<?>> extends Converter.Factory {
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                            Annotation[] parameterAnnotations,
                                                            Annotation[] methodAnnotations, Retrofit retrofit) {
        // Unchecked cast so the adapter can be handed an Object value.
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) GsonUtils.getGson().getAdapter(TypeToken.get(type));
        return new GsonRequestConverter<>(GsonUtils.getGson(), adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                             Annotation[] annotations, Retrofit retrofit) {
        return createConverter(type, annotations, retrofit);
    }

    protected abstract T createConverter(Type type,
                                         Annotation[] annotations, Retrofit retrofit);

}
