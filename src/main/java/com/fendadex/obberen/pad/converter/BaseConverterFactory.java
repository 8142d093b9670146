package com.fendadex.obberen.pad.converter;

import com.blankj.utilcode.util.k;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import e.b0;
import e.d0;

import h.f_2;
import h.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Request bodies always go through GsonRequestConverter; subclasses choose only the response
 * converter.
 */
public abstract class BaseConverterFactory<T extends GsonResponseConverter<?>> extends f_2.a_2 {
    @Override
    public f_2<?, b0> c(Type type,
                                                            Annotation[] parameterAnnotations,
                                                            Annotation[] methodAnnotations, s retrofit) {
        // Request conversion does not use the Gson passed to a subclass constructor, so its
        // settings do not apply here.
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) k.d().getAdapter(TypeToken.get(type));
        return new GsonRequestConverter<>(k.d(), adapter);
    }

    @Override
    public f_2<d0, ?> d(Type type,
                                                             Annotation[] annotations, s retrofit) {
        return createConverter(type, annotations, retrofit);
    }

    protected abstract T createConverter(Type type,
                                         Annotation[] annotations, s retrofit);

}
