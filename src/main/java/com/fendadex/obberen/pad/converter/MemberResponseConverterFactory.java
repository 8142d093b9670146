/*
 * Parses member-service bodies. The text is first read as a MemberResponse envelope, and any
 * non-zero code is thrown with the raw body; otherwise the whole body is parsed as the requested
 * type. Bodies that fail the envelope parse are returned raw for String or JsonObject targets and
 * rethrown otherwise.
 */
package com.fendadex.obberen.pad.converter;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.fendadex.common.exception.ApiException;
import com.fendadex.obberen.pad.bean.MemberResponse;
import com.fendadex.obberen.pad.function.log.LogUtil;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MemberResponseConverterFactory extends BaseConverterFactory<MemberResponseConverterFactory.MemberResponseBodyConverter<?>> {
    private Gson gson;

    public MemberResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    protected MemberResponseBodyConverter<?> createConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new MemberResponseBodyConverter<>(gson, type);
    }

    public static class MemberResponseBodyConverter<T> extends GsonResponseConverter<T> {
        private Gson gson2;

        public MemberResponseBodyConverter(Gson gson, Type type) {
            super(gson, type);
            this.gson2 = gson;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            String json = value.string();
            MemberResponse response;
            try {
                response = gson2.fromJson(json, MemberResponse.class);
            } catch (JsonSyntaxException e) {
                if (type == String.class) {
                    return (T) json;
                } else if (type == JsonObject.class) {
                    return (T) new JsonParser().parse(json);
                } else {
                    LogUtil.logNativeWarn("接口解析异常" + e.getMessage());
                }
                throw e;
            }

            // Zero is the only success code; the exception carries the whole body text.
            if (response.getCode() != 0) {
                throw new ApiException.ServerCodeException(json);
            }

            // Both branches parse the whole body as the requested type, so a MemberResponse target
            // gets the envelope and any other target reads the top-level fields.
            if (type instanceof ParameterizedType &&
                    ((ParameterizedType) type).getRawType() == MemberResponse.class) {
                return GsonUtils.fromJson(json, type);
            } else {
                return GsonUtils.fromJson(json, type);
            }
        }
    }


}
