package com.fendadex.obberen.pad.api.interceptor;

import com.fendadex.common.event2.StatusEvent;
import com.fendadex.obberen.pad.function.log.LogUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * Only reports. The response is returned unchanged, and exceptions from chain.proceed pass
 * straight through.
 */
public class ErrorResponseInterceptor implements Interceptor {

    private boolean isErrorCode(Response response) {
        // code() values outside 200 to 206 inclusive count as errors, so 204 passes and 304 is
        // reported.
        return response.code() < 200 || response.code() > 206;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.isSuccessful() || isErrorCode(response)) {
            String url = response.request().url().toString();
            StatusEvent.report(119, "url", url);
            LogUtil.logWarn(" net  ", "网络错误:" + response.isSuccessful() + " " +
                "code:" + response.code() + " " +
                    "url:" + url);
        }

        return response;
    }

}
