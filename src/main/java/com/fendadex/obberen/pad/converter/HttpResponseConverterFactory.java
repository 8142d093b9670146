/*
 * Parses each response body first as an HttpResponse envelope to read its time, authorization and
 * code, then decides what to return. A code of 200 yields the body parsed as the requested type,
 * with a fallback for envelopes lacking data. Code 0 with message "success" yields the string
 * "ok", and any other code is thrown as one of two exception types. Bodies that cannot fill the
 * envelope can still be returned raw when the caller asks for String or JsonObject.
 */
package com.fendadex.obberen.pad.converter;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.arouter.IAppServiceImpl;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.HttpSourceResponse;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class HttpResponseConverterFactory extends BaseConverterFactory<HttpResponseConverterFactory.HttpResponseBodyConverter<?>> {
    private Gson gson;

    public HttpResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    protected HttpResponseBodyConverter<?> createConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new HttpResponseBodyConverter<>(gson, type);
    }

    public static class HttpResponseBodyConverter<T> extends GsonResponseConverter<T> {
        private Gson gson3;

        public HttpResponseBodyConverter(Gson gson, Type type) {
            super(gson, type);
            this.gson3 = gson;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The body can be read only once, so this string is reused for every later parse.
            String json = value.string();
            if (TextUtils.isEmpty(json)) {
                // An empty body is a failure with code 0 and the empty text attached.
                throw new ApiException.ResponseException("", 0, json);
            }
            HttpResponse response;
            try {
                response = gson3.fromJson(json, HttpResponse.class);
                IAppServiceImpl appService = (IAppServiceImpl) RouterServices.getAppService();
                // The envelope's time is posted to the app service for every parsed body, whatever
                // its code.
                appService.postLiveValue(response.getTime());
            } catch (JsonSyntaxException e) {
                // Example: a body "[1,2]" cannot fill the envelope; with String as the target, the
                // text "[1,2]" is returned unchanged.
                if (type == String.class) {
                    return (T) json;
                } else if (type == JsonObject.class) {
                    return (T) new JsonParser().parse(json);
                } else {
                    LogUtil.logWarn(" net  ", "接口解析异常" + e.getMessage());
                    throw new ApiException.ResponseException(e.getMessage(), 0, json);
                }

            }

            // A non-empty authorization in any parsed reply, including failures, updates the login
            // service.
            if (!StringUtils.isEmpty(response.getAuthorization())) {
                RouterServices.getLoginService().updateAuthorization(response.getAuthorization());
            }

            if (200 == response.getCode()) {
                // Only parameterized targets whose raw type is HttpResponse or HttpSourceResponse
                // get envelope handling; everything else is parsed directly from the body.
                if (type instanceof ParameterizedType) {
                    if (((ParameterizedType) type).getRawType() == HttpResponse.class) {
                        // Re-parsed with the full generic type so data gets its declared type.
                        response = GsonUtils.fromJson(json, type);
                        //暂保留对之前格式的兼容代码
                        if (response.getData() == null) {
                            try {
                                Type actualTypeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];
                                if (actualTypeArgument != null) {
                                    // Fallback: the whole body is parsed as the type argument and
                                    // wrapped in a new envelope holding only that data, so the
                                    // other envelope fields are not copied.
                                    Object data = GsonUtils.fromJson(json, actualTypeArgument);
                                    response = new HttpResponse();
                                    response.setData(data);
                                    LogUtil.logWarnWithStack(" net  ", "警告:该次请求的后台数据格式可能异常!此次为兼容运行。", false);
                                }
                            } catch (Exception exception) {
                                if (KLConfigs.isDebug()) {
                                    exception.printStackTrace();
                                }
                                // Any failure in the fallback becomes a server format error
                                // carrying the raw body.
                                throw new ApiExceptionHandler.ServerFormatException(exception.getMessage(), 0, json);
                            }
                        }
                        return (T) response;
                    } else if (((ParameterizedType) type).getRawType() == HttpSourceResponse.class) {
                        HttpSourceResponse sourceResponse = GsonUtils.fromJson(json, type);
                        //暂保留对之前格式的兼容代码
                        if (sourceResponse.getData() == null) {
                            try {
                                Type actualTypeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];
                                if (actualTypeArgument != null) {
                                    Object data = GsonUtils.fromJson(json, actualTypeArgument);
                                    sourceResponse = new HttpSourceResponse();
                                    sourceResponse.setData(data);
                                    LogUtil.logWarnWithStack(" net  ", "警告:该次请求的后台数据格式可能异常!此次为兼容运行。", false);
                                }
                            } catch (Exception exception) {
                                throw new ApiExceptionHandler.ServerFormatException(exception.getMessage(), 0, json);
                            }
                        }
                        // The raw body text is kept alongside the parsed data.
                        sourceResponse.setSourceData(json);
                        return (T) sourceResponse;
                    }
                }

                // The whole body, envelope fields included, is parsed as the target type rather
                // than just its data field.
                return GsonUtils.fromJson(json, type);
            } else if (response.getCode() == 0 && "success".equals(response.getMsg())) {
                // The unchecked cast hands the caller the String "ok" whatever the target type.
                return (T) "ok";
            } else {
                // Ignored codes become a plain response exception and all others an unknown API
                // exception; both carry message, code and raw body.
                if (ApiExceptionHandler.isIgnoredCode(response.getCode())) {
                    throw new ApiException.ResponseException(response.getMsg(), response.getCode(), json);
                } else {
                    throw new ApiExceptionHandler.UnknownApiException(response.getMsg(), response.getCode(), json);
                }
            }
        }
    }
}
