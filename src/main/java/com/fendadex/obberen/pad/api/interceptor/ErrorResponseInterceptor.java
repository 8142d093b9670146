package com.fendadex.obberen.pad.api.interceptor;

import com.fendadex.common.event2.StatusEvent;
import com.fendadex.obberen.pad.function.log.LogUtil;

import e.a0;
import e.c0;
import e.u;

import java.io.IOException;

/**
 * Only reports. The response is returned unchanged, and exceptions from chain.f pass straight
 * through.
 */
public class ErrorResponseInterceptor implements u {

    private boolean isErrorCode(c0 response) {
        // f() values outside 200 to 206 inclusive count as errors, so 204 passes and 304 is
        // reported.
        return response.f() < 200 || response.f() > 206;
    }

    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        a0 request = chain.b();
        c0 response = chain.f(request);
        if (!response.U() || isErrorCode(response)) {
            String url = response.Z().j().toString();
            StatusEvent.report(119, "url", url);
            LogUtil.logWarn(" net  ", "网络错误:" + response.U() + " " +
                "code:" + response.f() + " " +
                    "url:" + url);
        }

        return response;
    }

}
